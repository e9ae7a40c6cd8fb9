/* Stand-in for the platform SDK's extension view ShiftMiddleRuleExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.math.BigDecimal;

public interface ShiftMiddleRuleExt {

    String getMiddleRefDate();

    int getMiddlePoint();

    BigDecimal getAllDay();

    BigDecimal getAllDayHour();

    BigDecimal getHalfDay();

    BigDecimal getHalfDayHour();
}
