/*
 * Chain wrapper around an AttItemValue held in the core. Each read casts the core data, so the
 * core must hold an AttItemValue.
 */
package kd.wtc.wtes.business.std.datanode;

import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.AttItemInstance;

/**
 * 计算链上的考勤项目值节点
 */
public class AttItemValueStd extends TieDataNodeStd {

    public AttItemValueStd(TieDataNodeCore<? extends TieDataNode> core) {
        super(core);
    }

    public AttItemInstance getAttItemInstance() {
        return ((AttItemValue) core.getData()).getAttItemInstance();
    }

    /**
     * 复制出一个可修改的项目值
     */
    public AttItemValue unwrapAndCopy() {
        // Returns AttItemValue.clone() of the core data rather than the data itself.
        return ((AttItemValue) core.getData()).clone();
    }
}
