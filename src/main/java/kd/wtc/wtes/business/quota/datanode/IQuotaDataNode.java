/*
 * A node the quota chain produces; parents are the nodes it was derived from.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.List;

public interface IQuotaDataNode<T extends IQuotaDataNode<T>> {

    List<T> getParents();

    boolean isLeaf();
}
