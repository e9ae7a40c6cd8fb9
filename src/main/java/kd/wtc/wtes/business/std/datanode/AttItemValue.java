/*
 * Node holding at most one attendance item instance, filled in through its Builder. The inherited
 * list accessors map onto that single field: reading gives zero or one element, and writing keeps
 * only the first. The Builder writes straight into one instance and build returns that instance,
 * so builder calls made after build keep changing the returned object.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;

/**
 * 考勤项目值节点: 一个考勤项目的计算结果
 */
public class AttItemValue extends TieDataNode {
    private AttItemInstance attItemInstance;

    public static Builder builder() {
        return new Builder();
    }

    public AttItemInstance getAttItemInstance() {
        return attItemInstance;
    }

    @Override
    public List<AttItemInstance> getAttItemInstances() {
        return attItemInstance == null ? Collections.emptyList() : Collections.singletonList(attItemInstance);
    }

    @Override
    public void setAttItemInstances(List<AttItemInstance> attItemInstances) {
        // Elements after the first are dropped; a list of three keeps only its first. Null or
        // empty clears the field.
        this.attItemInstance = attItemInstances == null || attItemInstances.isEmpty() ? null : attItemInstances.get(0);
    }

    @Override
    public AttItemValue clone() {
        return (AttItemValue) super.clone();
    }

    @Override
    public String toString() {
        return "AttItemValue{" + attItemInstance + '}';
    }

    public static class Builder {
        private final AttItemValue value = new AttItemValue();

        public Builder parentDataNodes(Collection<? extends TieDataNodeStd> parentDataNodes) {
            value.setParentDataNodes(parentDataNodes);
            return this;
        }

        public Builder attItemInstance(AttItemInstance attItemInstance) {
            value.attItemInstance = attItemInstance;
            return this;
        }

        public Builder matchedRule(IEntity matchedRule) {
            // matchedRule and evaluationRule are inherited fields, set directly on the value being
            // built.
            value.matchedRule = matchedRule;
            return this;
        }

        public Builder evaluationRule(EvaluationRuleModel evaluationRule) {
            value.evaluationRule = evaluationRule;
            return this;
        }

        public AttItemValue build() {
            return value;
        }
    }
}
