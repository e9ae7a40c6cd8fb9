/*
 * Supports the generation conditions of quota rules: age on a date, the days within a range on
 * which age goes up, and whether a config row's condition list holds for a map of parameter
 * values. checkLimitConditions checks conditions in list order and stops at the first that fails.
 * Each condition compares numerically when both sides parse as numbers and as text otherwise.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;

/**
 * 定额生成条件: 年龄计算, 以及生成配置行的条件(参数 运算符 值, 全部满足)判断
 */
public final class QTConditionsUtils {

    private QTConditionsUtils() {
    }

    /** 到某日的周岁, 没有出生日期时为0 */
    public static int calculateAge(Date birthDay, Date date) {
        if (birthDay == null || date == null) {
            return 0;
        }
        // Counts completed years only: on the day before a birthday the age is still one less.
        return (int) ChronoUnit.YEARS.between(WTCDateUtils.toLocalDate(birthDay), WTCDateUtils.toLocalDate(date));
    }

    /**
     * [start, end]内的生日(start当天除外), 每个带上当天起的新年龄
     */
    public static List<QuotaChageDay> calculateChangeAge(Date birthDay, Date start, Date end, String type) {
        List<QuotaChageDay> changeDays = new ArrayList<>(2);
        if (birthDay == null) {
            return changeDays;
        }
        LocalDate birth = WTCDateUtils.toLocalDate(birthDay);
        LocalDate startDate = WTCDateUtils.toLocalDate(start);
        LocalDate endDate = WTCDateUtils.toLocalDate(end);
        // Starts from the first birthday after start, the age at start plus one; for example, aged
        // 30 at start, the 31st birthday is listed with 31 if it is on or before end, then the
        // 32nd is tried.
        int age = (int) ChronoUnit.YEARS.between(birth, startDate) + 1;
        LocalDate birthDate = birth.plusYears(age);
        while (!birthDate.isAfter(endDate)) {
            // A candidate equal to start is not listed, because the age holding from start on is
            // not a change.
            if (birthDate.isAfter(startDate)) {
                changeDays.add(new QuotaChageDay(type, WTCDateUtils.toDate(birthDate), age));
            }
            age++;
            // Each candidate comes from the birth date itself, not the previous candidate, so a 29
            // February birth is back on the 29th in leap years instead of staying on the 28th.
            birthDate = birth.plusYears(age);
        }
        return changeDays;
    }

    /**
     * 条件全部满足时为true; 没有条件时为true. 数值参数按数值比较, 其他按文本比较;
     * in / not in 的值以逗号分隔
     */
    public static Boolean checkLimitConditions(RuleConditionInfo ruleConditionInfo, Map<String, Object> paramMp) {
        if (ruleConditionInfo == null || ruleConditionInfo.getConditionList() == null) {
            return Boolean.TRUE;
        }
        for (ConditionInfo condition : ruleConditionInfo.getConditionList()) {
            // A parameter missing from paramMp arrives as null, which fails every operator except
            // not in.
            if (!check(condition, paramMp.get(condition.getParam()))) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    private static boolean check(ConditionInfo condition, Object paramValue) {
        // Trimming and lower-casing let "IN", " in " and "Ge" match; an unknown or missing
        // operator makes the condition fail.
        String operator = condition.getOperators() == null ? "" : condition.getOperators().trim().toLowerCase();
        String value = condition.getValue();
        if ("in".equals(operator) || "not in".equals(operator) || "notin".equals(operator)) {
            boolean contains = value != null && paramValue != null && Arrays.stream(value.split(","))
                    .anyMatch(one -> compare(paramValue, one.trim()) == 0);
            // Gives contains for in and its negation for both spellings of not in.
            return "in".equals(operator) == contains;
        }
        if (paramValue == null || value == null) {
            return false;
        }
        int cmp = compare(paramValue, value.trim());
        switch (operator) {
            case "=":
            case "==":
            case "eq":
                return cmp == 0;
            case "!=":
            case "<>":
            case "ne":
                return cmp != 0;
            case ">":
            case "gt":
                return cmp > 0;
            case ">=":
            case "ge":
                return cmp >= 0;
            case "<":
            case "lt":
                return cmp < 0;
            case "<=":
            case "le":
                return cmp <= 0;
            default:
                return false;
        }
    }

    private static int compare(Object paramValue, String value) {
        try {
            // Compares as numbers only when both sides parse; otherwise String.compareTo decides,
            // which is case-sensitive, so "B" sorts before "a".
            return new BigDecimal(String.valueOf(paramValue)).compareTo(new BigDecimal(value));
        } catch (NumberFormatException e) {
            return String.valueOf(paramValue).compareTo(value);
        }
    }
}
