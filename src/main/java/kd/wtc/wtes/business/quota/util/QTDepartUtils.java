/*
 * Works out a turnover conversion factor for one quota calculation rule when the person's
 * departure date falls inside the chain's current cycle. The result goes into the caller's maps
 * under a key built from the rule id: isConvertMap tells whether a factor was set and convertMap
 * holds it.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * 离职交接折算
 */
public final class QTDepartUtils {

    private static final String OUT_PRE_KEY = "out_";

    private static final int FACTOR_SCALE = 6;

    private QTDepartUtils() {
    }

    /**
     * 计算规则的离职折算系数, 以 "out_" + 规则id 为键写入 convertMap/isConvertMap: 离职日落在当前期间内时,
     * 系数为期间开始日到离职日的自然日数占期间自然日数的比例, 否则不折算
     */
    public static void getQTThurnOverConvert(AttendPersonModel attendPersonModel, QTCalRule qtCalRule, QuotaContextStd context,
                                             QTTurnOverConvert turnOverConvert, Map<String, BigDecimal> convertMap,
                                             Map<String, Boolean> isConvertMap) {
        String key = OUT_PRE_KEY + qtCalRule.getId();
        Date departDate = QuotaContextUtil.getDepartDate(context);
        CircleRestVo circleRestVo = context.getCircleRestVo();
        // Converts only when there is a convert setting, a departure date and a cycle, and
        // departure is on or after the cycle start but before its end date; a departure on the end
        // date itself is not converted.
        if (turnOverConvert == null || departDate == null || circleRestVo == null
                || departDate.before(circleRestVo.getStartDate()) || !departDate.before(circleRestVo.getEndDate())) {
            isConvertMap.put(key, Boolean.FALSE);
            return;
        }
        LocalDate start = WTCDateUtils.toLocalDate(circleRestVo.getStartDate());
        long periodDays = ChronoUnit.DAYS.between(start, WTCDateUtils.toLocalDate(circleRestVo.getEndDate())) + 1;
        long servedDays = ChronoUnit.DAYS.between(start, WTCDateUtils.toLocalDate(departDate)) + 1;
        // Both day counts include their last day: leaving on day 12 of a 30-day cycle gives 12/30,
        // stored as 0.400000, rounded half-up to six places.
        convertMap.put(key, BigDecimal.valueOf(servedDays).divide(BigDecimal.valueOf(periodDays), FACTOR_SCALE, RoundingMode.HALF_UP));
        isConvertMap.put(key, Boolean.TRUE);
    }
}
