/*
 * Base quota data node: matched rule, evaluation rules and parent nodes. A node stops being a leaf
 * once the chain takes a later node derived from it.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public abstract class QuotaDataNode implements IQuotaDataNode<QuotaDataNode>, QuotaDataNodeStd {
    private Object matchedRule;
    /**
     * Returned live by getEvaluationRule, so additions by callers change this node.
     */
    private List<EvaluationRuleModel> evaluationRule = new ArrayList<>(2);
    private List<QuotaDataNode> parents = new ArrayList<>(2);
    /**
     * Every node starts as a leaf; only setLeaf changes the flag.
     */
    private boolean leaf = true;

    @Override
    public Object getMatchedRule() {
        return matchedRule;
    }

    public void setMatchedRule(Object matchedRule) {
        this.matchedRule = matchedRule;
    }

    public List<EvaluationRuleModel> getEvaluationRule() {
        return evaluationRule;
    }

    /**
     * Appends rather than replaces and ignores null, so a node can gather several evaluation
     * rules.
     */
    public void setEvaluationRule(EvaluationRuleModel rule) {
        if (rule != null) {
            evaluationRule.add(rule);
        }
    }

    @Override
    public List<QuotaDataNode> getParents() {
        return parents;
    }

    /**
     * Replaces any earlier parents with a fresh list, leaving the caller's list untouched; a null
     * list gives no parents, and each element must be a QuotaDataNode or the cast throws.
     */
    public void setParentDataNodes(List<? extends QuotaDataNodeStd> parentDataNodes) {
        parents = new ArrayList<>(2);
        if (parentDataNodes != null) {
            for (QuotaDataNodeStd parent : parentDataNodes) {
                parents.add((QuotaDataNode) parent);
            }
        }
    }

    @Override
    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
