/*
 * Wraps a registered node core and forwards every data read to the core's payload, adding the
 * core's id, phase code and step code. The static factory picks the wrapper subclass from the
 * payload's runtime type, so chain code should build wrappers through it to get the typed
 * time-bucket or item-value views. Identity is the core id alone: two wrappers around cores with
 * the same id are equal and hash alike, whatever their payloads hold.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;

/**
 * 登记到计算链上的数据节点(只读): 包装节点内核, 对外给出节点数据的读取方法
 */
public class TieDataNodeStd implements ITieDataNode<TieDataNodeStd> {
    protected final TieDataNodeCore<? extends TieDataNode> core;

    public TieDataNodeStd(TieDataNodeCore<? extends TieDataNode> core) {
        this.core = core;
    }

    /**
     * 按节点数据的类型包装为 TimeBucketStd / AttItemValueStd / TieDataNodeStd
     */
    @SuppressWarnings("unchecked")
    public static TieDataNodeStd of(TieDataNodeCore<? extends TieDataNode> core) {
        TieDataNode data = core.getData();
        // TimeBucket is checked before AttItemValue, and any other payload type falls back to the
        // plain wrapper.
        if (data instanceof TimeBucket) {
            return new TimeBucketStd((TieDataNodeCore<TimeBucket>) core);
        }
        if (data instanceof AttItemValue) {
            return new AttItemValueStd((TieDataNodeCore<AttItemValue>) core);
        }
        return new TieDataNodeStd(core);
    }

    @Override
    public long getId() {
        return core.getId();
    }

    public TieDataNodeCore<? extends TieDataNode> getCore() {
        return core;
    }

    protected TieDataNode data() {
        return core.getData();
    }

    /** 产生本节点的阶段编码 */
    public String getPhaseNumber() {
        return core.getPhaseNumber();
    }

    /** 产生本节点的步骤编码 */
    public String getStepNumber() {
        return core.getStepNumber();
    }

    public List<AttItemInstance> getAttItemInstances() {
        return data().getAttItemInstances();
    }

    public IEntity getMatchedRule() {
        return data().getMatchedRule();
    }

    public <R> R getMatchedRule(Class<R> ruleClass) {
        return data().getMatchedRule(ruleClass);
    }

    public EvaluationRuleModel getEvaluationRule() {
        return data().getEvaluationRule();
    }

    public List<TieDataNodeStd> getParentDataNodes() {
        // Returns the payload's live parent list, so this read-only wrapper does not guard that
        // list against changes.
        return data().parentDataNodes();
    }

    public long[] getParentIds() {
        return data().getParentIds();
    }

    public <S extends TieDataNodeStd> S castTo(Class<S> stdClass) {
        // Throws ClassCastException when this wrapper is not of the requested subclass, for
        // example a plain wrapper asked for TimeBucketStd.
        return stdClass.cast(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TieDataNodeStd && ((TieDataNodeStd) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }

    @Override
    public String toString() {
        return "Node#" + getId() + "[" + getPhaseNumber() + "/" + getStepNumber() + "]" + data();
    }
}
