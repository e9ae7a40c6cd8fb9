/*
 * Loads every rounding rule with its step and rounding mode into a map from rule id to
 * RoundWrapper, labelled ROUND_RULE.
 */
package kd.wtc.wtes.business.init;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 考勤核算-舍入规则初始化: 舍入规则(wtbd_roundrule: id, step 步长, roundingmode 舍入方式 UP/DOWN/HALF_UP...)按id
 */
public class TieInitializerRoundRule implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        // A null filter reads all rules, whether or not the current run uses them.
        DynamicObject[] rows = new HRBaseServiceHelper("wtbd_roundrule").queryOriginalArray("id,step,roundingmode", null);
        Map<Long, RoundWrapper> roundWrapperMap = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            // roundingmode must be a java.math.RoundingMode constant name such as HALF_UP, or
            // valueOf throws IllegalArgumentException. A repeated id keeps the later row.
            roundWrapperMap.put(row.getLong("id"),
                    new RoundWrapper(row.getLong("id"), row.getBigDecimal("step"), RoundingMode.valueOf(row.getString("roundingmode"))));
        }
        return InitParamResult.success(roundWrapperMap);
    }

    @Override
    public String category() {
        return "ROUND_RULE";
    }
}
