/* Stand-in for the platform SDK's extension view TieContextExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.core.chain;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;

public interface TieContextExt {

    AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate);

    RosterExt getRosterExt(LocalDate chainDate);

    Map<String, Object> getInitMap();

    RosterExtMap getRosterSpecMap();

    AttItemInstanceExt genAttItemInstanceExt(Long bid, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal);

    Object getExtInItData();

    LocalDate getCalculateDate();

    long getAttPersonId();

    long getAttFileBoId();
}
