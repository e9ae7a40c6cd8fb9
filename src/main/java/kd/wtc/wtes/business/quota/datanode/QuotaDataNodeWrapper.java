/*
 * Turns the nodes evaluators return into the line's node type and back into the read view.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public class QuotaDataNodeWrapper<T extends IQuotaDataNode<T>> {

    @SuppressWarnings("unchecked")
    public T wrap(QuotaDataNode node) {
        return (T) node;
    }

    public QuotaDataNodeStd toStd(T node) {
        return (QuotaDataNodeStd) node;
    }
}
