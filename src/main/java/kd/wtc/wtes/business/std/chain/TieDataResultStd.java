/*
 * Immutable step outcome built only through its three factories. success copies the given nodes
 * and carries no message, while exclusion and error carry a message and an empty node list.
 */
package kd.wtc.wtes.business.std.chain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.std.datanode.TieDataNode;

/**
 * 一个计算步骤的结果: 状态、产出的节点数据和消息
 */
public class TieDataResultStd {
    private final TieStatus status;
    private final List<TieDataNode> dataNodes;
    private final TieMessage message;

    private TieDataResultStd(TieStatus status, List<TieDataNode> dataNodes, TieMessage message) {
        this.status = status;
        this.dataNodes = dataNodes;
        this.message = message;
    }

    public static TieDataResultStd success(List<? extends TieDataNode> dataNodes) {
        // The copy means later changes to the caller's list leave the result unchanged; a null
        // list gives an empty one.
        return new TieDataResultStd(TieStatus.SUCCESS, dataNodes == null ? new ArrayList<>() : new ArrayList<>(dataNodes), null);
    }

    /** 没有结果 */
    public static TieDataResultStd exclusion(TieMessage message) {
        // Exclusion and error share an immutable empty list, so adding nodes to their lists
        // throws.
        return new TieDataResultStd(TieStatus.EXCLUSION, Collections.emptyList(), message);
    }

    public static TieDataResultStd error(TieMessage message) {
        return new TieDataResultStd(TieStatus.ERROR, Collections.emptyList(), message);
    }

    public TieStatus getStatus() {
        return status;
    }

    public List<TieDataNode> getDataNodes() {
        return dataNodes;
    }

    public TieMessage getMessage() {
        return message;
    }

    public boolean hasMessage() {
        return message != null;
    }
}
