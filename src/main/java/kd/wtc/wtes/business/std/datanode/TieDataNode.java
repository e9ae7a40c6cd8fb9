/*
 * Mutable payload that a calculation step fills before the node is registered: parent nodes,
 * attendance item values, the matched rule and the evaluation rule. The list setters copy the
 * incoming collection into a fresh list and turn null into an empty list, so the list fields are
 * never null and later changes to the passed collection do not reach the node. A clone gets its
 * own lists, but the elements and both rule references stay shared with the original.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;

/**
 * 计算步骤产出的节点数据(未登记到计算链前的形态): 父节点、考勤项目值、匹配到的规则和计算依据
 */
public abstract class TieDataNode implements Cloneable {
    protected List<TieDataNodeStd> parentDataNodes = new ArrayList<>();
    protected List<AttItemInstance> attItemInstances = new ArrayList<>();
    protected IEntity matchedRule;
    protected EvaluationRuleModel evaluationRule;

    /**
     * Returns the live list, not a copy, so changes made through it alter this node's parents.
     */
    public List<TieDataNodeStd> parentDataNodes() {
        return parentDataNodes;
    }

    public void setParentDataNodes(Collection<? extends TieDataNodeStd> parentDataNodes) {
        this.parentDataNodes = parentDataNodes == null ? new ArrayList<>() : new ArrayList<>(parentDataNodes);
    }

    /** 父节点id */
    public long[] getParentIds() {
        // Ids come out in parent order, and an empty parent list gives an empty array.
        return parentDataNodes.stream().mapToLong(TieDataNodeStd::getId).toArray();
    }

    public List<AttItemInstance> getAttItemInstances() {
        return Collections.unmodifiableList(attItemInstances);
    }

    public void setAttItemInstances(List<AttItemInstance> attItemInstances) {
        this.attItemInstances = attItemInstances == null ? new ArrayList<>() : new ArrayList<>(attItemInstances);
    }

    public IEntity getMatchedRule() {
        return matchedRule;
    }

    /**
     * 匹配到的规则, 类型不符时返回null
     */
    public <R> R getMatchedRule(Class<R> ruleClass) {
        // isInstance is false for null, so an unset rule also gives null rather than an exception.
        return ruleClass.isInstance(matchedRule) ? ruleClass.cast(matchedRule) : null;
    }

    public void setMatchedRule(IEntity matchedRule) {
        this.matchedRule = matchedRule;
    }

    public EvaluationRuleModel getEvaluationRule() {
        return evaluationRule;
    }

    public void setEvaluationRule(EvaluationRuleModel evaluationRule) {
        this.evaluationRule = evaluationRule;
    }

    /**
     * 浅拷贝, 列表各自复制
     */
    @Override
    public TieDataNode clone() {
        try {
            TieDataNode copy = (TieDataNode) super.clone();
            copy.parentDataNodes = new ArrayList<>(parentDataNodes);
            copy.attItemInstances = new ArrayList<>(attItemInstances);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
