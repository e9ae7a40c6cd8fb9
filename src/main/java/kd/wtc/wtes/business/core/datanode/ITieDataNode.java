package kd.wtc.wtes.business.core.datanode;

/**
 * 计算链中的数据节点, T 为节点自身的类型
 */
public interface ITieDataNode<T extends ITieDataNode<T>> {
    /** 节点id, 在一次引擎运行中唯一 */
    long getId();
}
