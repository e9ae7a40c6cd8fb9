/*
 * Typed getters over a calculation context's init parameters, with one key constant per data set.
 * Each getter reads the parameter under its key and casts it, so a missing key yields null and a
 * value of the wrong type throws ClassCastException. The two map getters are the exception: they
 * return an empty map when the key is absent. Person-specific getters combine the shared data with
 * the context's attendance person id, attendance file base id and chain date.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.std.chain.TieContextStd;

/**
 * 从计算上下文的初始化参数中取计算用数据
 */
public final class ContextUtil {
    /**
     * These keys must match those used when the init parameters are put into the context, and
     * renaming one breaks the getter that reads it.
     */
    public static final String ATT_ITEM_SPEC = "ATT_ITEM_SPEC";
    public static final String ATT_FILE = "ATT_FILE";
    public static final String ROSTER = "ROSTER";
    public static final String ATT_PERIOD = "ATT_PERIOD";
    public static final String BILL_TIME_BUCKET = "BILL_TIME_BUCKET";
    public static final String LIMIT_SCOPE = "LIMIT_SCOPE";
    public static final String CONFIG_MIX = "CONFIG_MIX";
    public static final String ROUND_RULE = "ROUND_RULE";
    public static final String RULE_ENGINE = "RULE_ENGINE";
    public static final String LOGIC_CARD = "LOGIC_CARD";

    private ContextUtil() {
    }

    /** 有效打卡 */
    public static LogicCardData getLogicCardData(TieContextStd context) {
        return (LogicCardData) context.getInitParam(LOGIC_CARD);
    }

    public static AttItemSpecData getAttItemSpecData(TieContextStd context) {
        return (AttItemSpecData) context.getInitParam(ATT_ITEM_SPEC);
    }

    /** 计算对象的考勤档案在该日期的版本 */
    public static AttFileModel getAttFile(TieContextStd context, LocalDate date) {
        // The file lookup needs ATT_FILE to be present, because a null cabinet fails here with
        // NullPointerException.
        AttFileCabinet attFileCabinet = (AttFileCabinet) context.getInitParam(ATT_FILE);
        // The lookup is narrowed by the subject entry's attendance file base id as well as by
        // person and date.
        return attFileCabinet.getByAttPersonIdAndDate(context.getAttPersonId(), date, context.getAttSubjectEntry().getAttFileBoid());
    }

    /** 计算对象的考勤档案在计算日期的版本 */
    public static AttFileModel getCurrentAttFile(TieContextStd context) {
        // Same lookup, dated by the context's chain date.
        return getAttFile(context, context.getChainDate());
    }

    /** 计算对象的排班表 */
    public static ShiftTableSingle getCurrentShiftTable(TieContextStd context) {
        ShiftTable shiftTable = (ShiftTable) context.getInitParam(ROSTER);
        ShiftTableSingle single = shiftTable.getByAttPersonId(context.getAttPersonId());
        // When the roster has no row for the person, an empty table is built with a null second
        // argument, so callers get a non-null table instead of needing a null check.
        return single == null ? new ShiftTableSingle(context.getAttPersonId(), null) : single;
    }

    /** 计算对象在计算日期的班次 */
    public static ShiftSpec getShiftSpec(TieContextStd context) {
        // Relies on the non-null table above, so a person without a roster row gets whatever that
        // empty table returns for the date.
        return getCurrentShiftTable(context).getShiftSpec(context.getChainDate());
    }

    public static AttPeriodTable getAttPeriodTable(TieContextStd context) {
        return (AttPeriodTable) context.getInitParam(ATT_PERIOD);
    }

    public static AttBillTimeBucketData getAttBillTimeBucketData(TieContextStd context) {
        return (AttBillTimeBucketData) context.getInitParam(BILL_TIME_BUCKET);
    }

    /** 考勤档案版本id -> 档案的适用范围 */
    @SuppressWarnings("unchecked")
    public static Map<Long, AttfileLimitScope> getLimitScopeMap(TieContextStd context) {
        Object limitScope = context.getInitParam(LIMIT_SCOPE);
        // Unchecked cast: the map's key and value types are not verified here.
        return limitScope == null ? Collections.emptyMap() : (Map<Long, AttfileLimitScope>) limitScope;
    }

    public static ConfigMix getConfigMix(TieContextStd context) {
        return (ConfigMix) context.getInitParam(CONFIG_MIX);
    }

    /** 舍入规则id -> 舍入规则 */
    @SuppressWarnings("unchecked")
    public static Map<Long, RoundWrapper> getRoundWrapperMap(TieContextStd context) {
        Object roundRule = context.getInitParam(ROUND_RULE);
        return roundRule == null ? Collections.emptyMap() : (Map<Long, RoundWrapper>) roundRule;
    }

    public static RuleEngineMetaData getRuleEngineMetaData(TieContextStd context) {
        return (RuleEngineMetaData) context.getInitParam(RULE_ENGINE);
    }
}
