/*
 * Read view of a quota item value; unwrapAndCopy gives an editable copy that an evaluator may
 * change and return as a new node.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public interface QuotaAttItemValueStd extends QuotaDataNodeStd {

    QuotaAttItemInstance getAttItemInstance();

    QuotaAttItemValue unwrapAndCopy();
}
