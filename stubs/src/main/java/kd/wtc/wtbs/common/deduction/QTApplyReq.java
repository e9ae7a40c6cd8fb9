/* Stand-in for the quota module's apply request (can't be had): business type, operation and the bills to apply. */
package kd.wtc.wtbs.common.deduction;

import java.util.Collections;
import java.util.List;

public class QTApplyReq {

    private String billType;
    private String operateType;
    private List<BillApply> billApplyList = Collections.emptyList();

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList == null ? Collections.emptyList() : billApplyList;
    }

    @Override
    public String toString() {
        return "QTApplyReq{billType=" + billType + ", operateType=" + operateType + ", bills=" + billApplyList + "}";
    }
}
