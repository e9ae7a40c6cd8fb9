/*
 * Gives the evaluator a quota step runs: the bean registered under the step's evaluator name.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;

public class QuotaStepExecutorUnitFactory<T extends IQuotaDataNode<T>> {

    public QuotaEvaluatorStd createEvaluator(TieStepConfig stepConfig) {
        QuotaEvaluatorStd evaluator = WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(), QuotaEvaluatorStd.class);
        if (evaluator == null) {
            throw new IllegalStateException("no quota evaluator bean named " + stepConfig.getEvaluatorName());
        }
        return evaluator;
    }
}
