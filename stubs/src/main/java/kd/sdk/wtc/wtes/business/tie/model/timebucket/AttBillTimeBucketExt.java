/* Stand-in for the platform SDK's extension view AttBillTimeBucketExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.model.timebucket;

import java.time.LocalDate;
import java.time.LocalDateTime;

public interface AttBillTimeBucketExt {

    long getId();

    long getBillId();

    Long getCompenTypeId();

    String getNumber();

    String getBillTypeBig();

    long getBillType();

    LocalDate getRosterDate();

    LocalDateTime getStartTime();

    LocalDateTime getEndTime();

    long getAttPersonId();

    int getCompenType();

    String getBillNonPlan();

    Long getDuration();
}
