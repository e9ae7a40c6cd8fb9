/*
 * Loads wtp_qtrule history through the base class and builds each version with
 * TieInitializerAttFile.qtRule for the request's date range. QuotaRuleConfigUtils casts these
 * versions to QTRule.
 */
package kd.wtc.wtes.business.ruleengine.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.TieInitializerAttFile;

/**
 * 定额规则对象初始化器: 规则版本为定额规则(QTRule)及其计算规则
 */
public class QtRuleInitializer extends HisRuleInitializer {
    public QtRuleInitializer() {
        super("wtp_qtrule");
    }

    @Override
    protected AbstractTimeSeqVersion version(DynamicObject rule, InitParam initParamRequest) {
        return TieInitializerAttFile.qtRule(rule, initParamRequest.getStartDate(), initParamRequest.getEndDate());
    }
}
