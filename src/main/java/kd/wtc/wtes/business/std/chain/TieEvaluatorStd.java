package kd.wtc.wtes.business.std.chain;

import java.util.List;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 计算步骤的实现: 由核算步骤的实现类(classpath)实例化, 每个人每天调用一次
 */
public interface TieEvaluatorStd {
    /** 以上下文为入口计算 */
    TieDataResultStd doEvaluate(TieContextStd context);

    /** 对指定的节点计算 */
    TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes);
}
