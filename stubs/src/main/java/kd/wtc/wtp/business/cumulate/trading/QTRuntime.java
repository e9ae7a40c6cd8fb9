/* Stand-in for the quota module's per-file trading runtime (can't be had): the newest line details and the bills applied in this run, with a discard flag. */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTRuntime {

    private final Long attFileBoId;
    private final Date createTime;
    private final String version;
    private final List<QTLineDetail> newestDetail = new ArrayList<>(8);
    private final List<BillApply> dirtyBillApplyPackage = new ArrayList<>(4);
    private boolean discard;

    public QTRuntime(Long attFileBoId, Date createTime, String version) {
        this.attFileBoId = attFileBoId;
        this.createTime = createTime;
        this.version = version;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public String getVersion() {
        return version;
    }

    public List<QTLineDetail> getNewestDetail() {
        return newestDetail;
    }

    public List<BillApply> getDirtyBillApplyPackage() {
        return dirtyBillApplyPackage;
    }

    public void discard() {
        this.discard = true;
    }

    public boolean isDiscard() {
        return discard;
    }

    /** Keeps the details of every runtime not discarded in the line-detail store. */
    public static void flush(Collection<QTRuntime> runtimes) {
        for (QTRuntime runtime : runtimes) {
            if (!runtime.isDiscard()) {
                QTLineDetailDBService.save(runtime.getNewestDetail());
            }
        }
    }
}
