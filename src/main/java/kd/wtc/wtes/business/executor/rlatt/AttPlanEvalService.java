/*
 * Resolves, for one person-day, which rule version of an attendance plan applies and which of its
 * calculation strategies matches the day. Callers first take the rule by date, then pass it with
 * the day's date type, rest flag and date attribute to pick the strategy. The date-range test is
 * delegated to the one DateRangeServiceImpl held by the singleton.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.time.LocalDate;

import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.std.chain.TieContextStd;

/**
 * 考勤方案计算: 按日期取考勤规则, 按当天的日期信息取计算策略
 */
public class AttPlanEvalService {
    private static final AttPlanEvalService INSTANCE = new AttPlanEvalService();

    private final IDateRangeService dateRangeService = new DateRangeServiceImpl();

    private AttPlanEvalService() {
    }

    public static AttPlanEvalService getInstance() {
        return INSTANCE;
    }

    /** 方案在该日期有效的规则版本, 没有时为null */
    public AttRule getAttRuleByAttPlanAndDateInfo(AttPlan attPlan, LocalDate date, TieContextStd context) {
        // A plan without rule versions yields null instead of throwing.
        return attPlan.getAttRules() == null ? null : attPlan.getAttRules().getVersionByDate(date);
    }

    /** 规则中第一条日期条件满足当天日期类型、日期属性和是否休息的策略, 没有时为null */
    public AttRuleCal getAttRuleCalByAttRuleAndDateInfo(AttRule attRule, DateType dateType, boolean off, DateAttribute dateAttribute,
                                                        AttFileModel attFileModel, TieContextStd context) {
        if (attRule.getAttRuleCals() == null) {
            return null;
        }
        String dateAttributeCode = dateAttribute == null ? null : dateAttribute.getCode();
        for (AttRuleCal attRuleCal : attRule.getAttRuleCals()) {
            // Strategies are tried in list order and the first match wins, so their order in the
            // rule decides overlaps. dateType must be non-null here.
            if (dateRangeService.isSatisfyDateRange(dateType.getId(), dateAttributeCode, off, attRuleCal.getDateRange())) {
                return attRuleCal;
            }
        }
        return null;
    }
}
