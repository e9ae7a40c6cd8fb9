/* Stand-in for the platform SDK's extra quota-generation conditions (can't be had): condition values of a file on a date. */
package kd.sdk.wtc.wtes.business.qte.init.model;

import java.util.Date;
import java.util.Map;

public interface QuotaGenConditionExt {

    Map<String, Object> getConditionValue(Long attFileBoId, Date date);
}
