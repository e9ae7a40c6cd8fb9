/*
 * Loads wtp_incdecrules history through the base class and builds each version with
 * TieInitializerAttFile.incrDecrRule over the init request's date range.
 */
package kd.wtc.wtes.business.ruleengine.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.TieInitializerAttFile;

/**
 * 增减规则对象初始化器: 规则版本为增减计算规则(IncrDecrRule)
 */
public class IncrDecrRuleInitializer extends HisRuleInitializer {
    public IncrDecrRuleInitializer() {
        super("wtp_incdecrules");
    }

    @Override
    protected AbstractTimeSeqVersion version(DynamicObject rule, InitParam initParamRequest) {
        // These range dates are the same ones the base class used for the history query.
        return TieInitializerAttFile.incrDecrRule(rule, initParamRequest.getStartDate(), initParamRequest.getEndDate());
    }
}
