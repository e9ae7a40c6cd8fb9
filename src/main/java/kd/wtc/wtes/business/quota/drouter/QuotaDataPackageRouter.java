/*
 * Receives each package a quota line produces; closed when the line is done.
 */
package kd.wtc.wtes.business.quota.drouter;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;

public interface QuotaDataPackageRouter<T extends IQuotaDataNode<T>> {

    void commit(QuotaDataPackage<T> dataPackage);

    void close();
}
