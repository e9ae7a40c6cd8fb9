/*
 * Calculation line for one subject, runnable with state and termination support; after a run, the
 * three queries report its outcome.
 */
package kd.wtc.wtes.business.core.engine;

import kd.wtc.wtes.business.core.TieStateful;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;

/**
 * 一个计算对象(人)的计算流水线: 逐日按核算方案执行阶段和步骤
 */
public interface TieLine<T extends ITieDataNode<T>> extends TieStateful, TieTerminable, Runnable {
    boolean isError();

    boolean isSuccess();

    String getExceptionStr();
}
