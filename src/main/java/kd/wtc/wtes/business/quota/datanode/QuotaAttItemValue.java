/*
 * Quota node holding one item instance; built by evaluators through builder().
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

/**
 * Node type evaluators produce for a quota item; instances come from builder() or unwrapAndCopy,
 * both of which fill the inherited rule and parent data.
 */
public class QuotaAttItemValue extends QuotaDataNode implements QuotaAttItemValueStd {
    private QuotaAttItemInstance attItemInstance;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public QuotaAttItemInstance getAttItemInstance() {
        return attItemInstance;
    }

    public void setAttItemInstance(QuotaAttItemInstance attItemInstance) {
        this.attItemInstance = attItemInstance;
    }

    /**
     * The copy has a copied instance, the same matched rule and evaluation rules, and no parents.
     */
    @Override
    public QuotaAttItemValue unwrapAndCopy() {
        QuotaAttItemValue copy = new QuotaAttItemValue();
        // The instance goes through its own copy method, while the matched rule and each
        // evaluation rule are shared by reference; parents and the leaf flag are not carried over,
        // so the copy starts as a leaf with no parents.
        copy.attItemInstance = attItemInstance == null ? null : attItemInstance.copy();
        copy.setMatchedRule(getMatchedRule());
        for (EvaluationRuleModel rule : getEvaluationRule()) {
            copy.setEvaluationRule(rule);
        }
        return copy;
    }

    public static class Builder {
        private QuotaAttItemInstance attItemInstance;
        private Object matchedRule;
        private EvaluationRuleModel evaluationRule;
        /**
         * Parents accumulate across parentDataNodes and appendParentDataNode calls with nulls
         * skipped, whereas only one evaluation rule is kept, the last one set.
         */
        private final List<QuotaDataNodeStd> parentDataNodes = new ArrayList<>(2);

        public Builder attItemInstance(QuotaAttItemInstance attItemInstance) {
            this.attItemInstance = attItemInstance;
            return this;
        }

        public Builder matchedRule(Object matchedRule) {
            this.matchedRule = matchedRule;
            return this;
        }

        public Builder evaluationRule(EvaluationRuleModel evaluationRule) {
            this.evaluationRule = evaluationRule;
            return this;
        }

        public Builder parentDataNodes(List<? extends QuotaDataNodeStd> parents) {
            if (parents != null) {
                parentDataNodes.addAll(parents);
            }
            return this;
        }

        public Builder appendParentDataNode(QuotaDataNodeStd parent) {
            if (parent != null) {
                parentDataNodes.add(parent);
            }
            return this;
        }

        public QuotaAttItemValue build() {
            QuotaAttItemValue value = new QuotaAttItemValue();
            value.attItemInstance = attItemInstance;
            value.setMatchedRule(matchedRule);
            value.setEvaluationRule(evaluationRule);
            // setParentDataNodes casts each parent to QuotaDataNode, so a parent of another
            // QuotaDataNodeStd type throws ClassCastException here; it copies the list, so reusing
            // the builder leaves nodes already built unchanged.
            value.setParentDataNodes(parentDataNodes);
            return value;
        }
    }
}
