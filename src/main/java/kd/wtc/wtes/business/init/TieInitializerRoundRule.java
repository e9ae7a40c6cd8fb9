package kd.wtc.wtes.business.init;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 考勤核算-舍入规则初始化: 舍入规则(wtbd_roundrule: id, step 步长(项目单位), roundmode 舍入方式 UP/DOWN/HALF_UP)按id
 */
public class TieInitializerRoundRule implements TieParamInitializer {

    @Override
    public String category() {
        return ContextUtil.ROUND_RULE;
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        DynamicObject[] rules = new HRBaseServiceHelper("wtbd_roundrule").queryOriginalArray("id,step,roundmode", new QFilter[0]);
        Map<Long, RoundWrapper> roundWrapperMap = new HashMap<>(rules.length);
        for (DynamicObject rule : rules) {
            roundWrapperMap.put(rule.getLong("id"), new RoundWrapper(rule.getLong("id"), rule.getBigDecimal("step"),
                    RoundingMode.valueOf(rule.getString("roundmode"))));
        }
        return InitParamResult.success(roundWrapperMap);
    }
}
