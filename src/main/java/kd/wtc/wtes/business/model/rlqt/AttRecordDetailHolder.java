/*
 * Carries the attendance-record and bill data that a quota calculation reads, filled through
 * setters and read through getters and three lookups. Every map starts as an immutable empty map
 * and the record table starts empty, so lookups before any setter return empty results rather than
 * failing. cycMinDate and cycMaxDate have no default and stay null until set. getBillInfo builds a
 * DetailLogicKey from its four ids and depends on that class's equals and hashCode to match keys
 * stored through setBillDealMap.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 定额计算用到的考勤记录与单据数据(QT_ATT_RECORD_DETAIL): 期间循环设置及其覆盖的日期窗口,
 * 考勤记录项目值表, 各明细逻辑键下已记录的单据抵扣, 按id的单据, 以及各考勤档案按明细逻辑键的明细
 */
public class AttRecordDetailHolder {
    /** 期间循环设置 id -> 对象 */
    private Map<Long, DynamicObject> cycSetMap = Collections.emptyMap();
    /**
     * The lower and upper dates of the window covered by the cycle settings, both null until their
     * setters run.
     */
    private Date cycMinDate;
    private Date cycMaxDate;
    private AttRecordDetailTable attRecordDetailTable = new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
    /** 明细逻辑键(档案bo、额度类型、期间循环、期间序号) -> 单据抵扣记录 */
    private Map<DetailLogicKey, List<QTBillDeal>> billDealMap = Collections.emptyMap();
    /** 单据id -> 单据 */
    private Map<Long, BillApply> billApplyMap = Collections.emptyMap();
    /** 考勤档案bo -> 明细逻辑键 -> 明细 */
    private Map<Long, Map<DetailLogicKey, List<QTLineDetail>>> detailLogicKeyListMap = Collections.emptyMap();

    public Map<Long, DynamicObject> getCycSetMap() {
        return cycSetMap;
    }

    public void setCycSetMap(Map<Long, DynamicObject> cycSetMap) {
        this.cycSetMap = cycSetMap;
    }

    public Date getCycMinDate() {
        return cycMinDate;
    }

    public void setCycMinDate(Date cycMinDate) {
        this.cycMinDate = cycMinDate;
    }

    public Date getCycMaxDate() {
        return cycMaxDate;
    }

    public void setCycMaxDate(Date cycMaxDate) {
        this.cycMaxDate = cycMaxDate;
    }

    public AttRecordDetailTable getAttRecordDetailTable() {
        return attRecordDetailTable;
    }

    public void setAttRecordDetailTable(AttRecordDetailTable attRecordDetailTable) {
        this.attRecordDetailTable = attRecordDetailTable;
    }

    /**
     * The setters keep the caller's map as is. Passing null replaces the empty default and makes
     * the matching lookup throw NullPointerException.
     */
    public void setBillDealMap(Map<DetailLogicKey, List<QTBillDeal>> billDealMap) {
        this.billDealMap = billDealMap;
    }

    public void setBillApplyMap(Map<Long, BillApply> billApplyMap) {
        this.billApplyMap = billApplyMap;
    }

    public void setDetailLogicKeyListMap(Map<Long, Map<DetailLogicKey, List<QTLineDetail>>> detailLogicKeyListMap) {
        this.detailLogicKeyListMap = detailLogicKeyListMap;
    }

    /** 该档案、额度类型、期间循环和期间的单据抵扣记录, 没有时为空列表 */
    public List<QTBillDeal> getBillInfo(long attFileBoId, long qtTypeId, long cycSetId, long periodNum) {
        // For example, ids 1, 2, 3 and 4 build the key (1,2,3,4). A miss returns the shared
        // immutable empty list, so callers must not add to the result.
        return billDealMap.getOrDefault(new DetailLogicKey(attFileBoId, qtTypeId, cycSetId, periodNum), Collections.emptyList());
    }

    /** 单据, 没有时为null */
    public BillApply getBillApplyById(long billId) {
        return billApplyMap.get(billId);
    }

    /** 该档案按明细逻辑键的明细, 没有时为空 */
    public Map<DetailLogicKey, List<QTLineDetail>> getDetailLogicKeyListMap(long attFileBoId) {
        // A miss returns the shared immutable empty map, so callers must not put into it.
        return detailLogicKeyListMap.getOrDefault(attFileBoId, Collections.emptyMap());
    }
}
