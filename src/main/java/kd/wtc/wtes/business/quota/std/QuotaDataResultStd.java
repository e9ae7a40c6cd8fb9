/*
 * Result of one quota evaluator: success with the nodes it produced, or exclusion with a message.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;

public class QuotaDataResultStd {
    private final boolean success;
    private final List<QuotaDataNode> dataNodes;
    private final QuotaMessageStd message;

    private QuotaDataResultStd(boolean success, List<QuotaDataNode> dataNodes, QuotaMessageStd message) {
        this.success = success;
        this.dataNodes = dataNodes;
        this.message = message;
    }

    public static QuotaDataResultStd success(List<? extends QuotaDataNode> dataNodes) {
        // The given list is copied, so later changes the evaluator makes to it do not reach the
        // chain; null becomes an empty, writable list.
        return new QuotaDataResultStd(true, dataNodes == null ? new ArrayList<>(0) : new ArrayList<>(dataNodes), null);
    }

    public static QuotaDataResultStd exclusion(QuotaMessageStd message) {
        // An exclusion carries an immutable empty node list; a null message is allowed, and the
        // chain executor then treats the result as an exclusion, not an error.
        return new QuotaDataResultStd(false, Collections.emptyList(), message);
    }

    public boolean isSuccess() {
        return success;
    }

    public List<QuotaDataNode> getDataNodes() {
        return dataNodes;
    }

    public QuotaMessageStd getMessage() {
        return message;
    }
}
