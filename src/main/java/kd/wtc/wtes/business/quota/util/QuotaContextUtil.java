/*
 * Reads values the quota calculation needs from its context: the attendance file version valid on
 * the chain date, the depart date taken from that version, the start day of the current segment,
 * and quota values rounded by a configured round rule. getDepartDate builds on getAttFileModle,
 * while the other methods read the context directly.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 定额计算上下文的常用取数
 */
public final class QuotaContextUtil {

    private QuotaContextUtil() {
    }

    /**
     * 链日期有效的考勤档案版本; 已知当前链的档案bo时只在该bo内找
     */
    public static AttFileModel getAttFileModle(QuotaContextStd context) {
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileInfo curFileInfo = context.getAttSubjectEntry().getCurrentChainAttFileInfo();
        // Without file info for the current chain, the lookup is passed a null bo id.
        Long curBoId = curFileInfo == null ? null : curFileInfo.getAttFileBaseBoId();
        return attFileCabinet.getByAttPersonIdAndDate(context.getAttPersonId(), context.getChainDate(), curBoId);
    }

    /**
     * 离职日期: 链日期有效的考勤档案的(在职)结束日期, 没有档案或结束日期时为null
     */
    public static Date getDepartDate(QuotaContextStd context) {
        AttFileModel attFileModel = getAttFileModle(context);
        return attFileModel == null ? null : attFileModel.getEndDateTime();
    }

    /**
     * 本段的开始日: 期间开始日与当前链档案区间开始日中较晚的一个
     */
    public static Date getBoStartDay(QuotaContextStd context) {
        Date cycleStart = context.getCircleRestVo().getStartDate();
        AttFileInfo curFileInfo = context.getAttSubjectEntry().getCurrentChainAttFileInfo();
        if (curFileInfo == null || curFileInfo.getStartDate() == null) {
            return cycleStart;
        }
        // Example: a cycle starting on the 1st and a file starting on the 10th gives the 10th. A
        // file starting before the 1st gives the 1st, and equal dates return the cycle start.
        return curFileInfo.getStartDate().after(cycleStart) ? curFileInfo.getStartDate() : cycleStart;
    }

    /**
     * 按舍入规则把额度值舍入为步长的整数倍(值与步长同单位); 找不到规则时原值返回
     */
    @SuppressWarnings("unchecked")
    public static BigDecimal roundValue(QuotaContextStd context, long roundRuleId, BigDecimal value) {
        Object roundRule = context.getInitParam(ContextUtil.ROUND_RULE);
        // An absent ROUND_RULE init param is treated as an empty map, so every rule id misses and
        // the value comes back unrounded.
        Map<Long, RoundWrapper> roundWrapperMap = roundRule == null ? Collections.emptyMap() : (Map<Long, RoundWrapper>) roundRule;
        RoundWrapper roundWrapper = roundWrapperMap.get(roundRuleId);
        // A missing, zero or negative step also returns the value as it is, which keeps the
        // division below from dividing by zero.
        if (value == null || roundWrapper == null || roundWrapper.getStep() == null || roundWrapper.getStep().signum() <= 0) {
            return value;
        }
        BigDecimal step = roundWrapper.getStep();
        // Divides to a whole number of steps using the rule's rounding mode, then scales back.
        // Example: 7.3 with step 0.5 and HALF_UP gives 14.6, rounded to 15, times 0.5 is 7.5.
        return value.divide(step, 0, roundWrapper.getRoundingMode()).multiply(step);
    }
}
