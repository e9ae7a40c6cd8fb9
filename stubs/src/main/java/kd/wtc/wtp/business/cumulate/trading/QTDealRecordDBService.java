/* Stand-in for the quota module's bill deduction record storage (can't be had): keeps the applied bills as rows of wtp_qtbilldeal in the in-memory data layer (id = bill id, attfile = file bo id, bill = the applied bill). */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.wtc.wtbs.common.deduction.BillApply;

public class QTDealRecordDBService {

    private static final String ENTITY = "wtp_qtbilldeal";

    private QTDealRecordDBService() {
    }

    public static synchronized void deleteBillApplyPackage(Set<Long> billIds) {
        DataStore.delete(ENTITY, billIds.toArray());
    }

    /** The bill last applied under this id, or null. */
    public static synchronized BillApply getBillApply(long billId) {
        DynamicObject row = DataStore.loadSingle(ENTITY, billId);
        return row == null ? null : (BillApply) row.get("bill");
    }

    /** The bills applied to the file's quota. */
    public static synchronized List<BillApply> listBillApplies(long attFileBoId) {
        List<BillApply> bills = new ArrayList<>();
        for (DynamicObject row : DataStore.load(ENTITY, new QFilter[] {new QFilter("attfile", "=", attFileBoId)})) {
            bills.add((BillApply) row.get("bill"));
        }
        return bills;
    }

    public static synchronized void saveBillApplyPackage(Collection<BillApply> billApplies) {
        List<DynamicObject> rows = new ArrayList<>(billApplies.size());
        for (BillApply billApply : billApplies) {
            DynamicObject row = new DynamicObject(DataStore.type(ENTITY));
            row.set("id", billApply.getId());
            row.set("attfile", billApply.getAttFileBoId());
            row.set("bill", billApply);
            rows.add(row);
        }
        DataStore.save(ENTITY, rows);
    }
}
