/*
 * Keeps one QTRuntime per attendance-file bo id, all under one version, and writes them back in
 * flushDb. flushDb gathers the bids of every runtime's newest details and loads the matching
 * wtte_quotadetail rows of this version. It copies each row's id into the detail slot picked by
 * the row type. A runtime is discarded if one of its details belongs to a bo id not marked for
 * saving. Then every runtime is flushed, and the bill apply packages of the kept runtimes are
 * deleted and saved again.
 */
package kd.wtc.wtes.business.quota.model;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QuotaRunTimeCache {

    private Map<Long, QTRuntime> qtRuntimeMap;

    private String version;

    /**
     * The given map is stored as is, not copied. getRunTimeByAttFileBoId puts into it, so it must
     * be mutable.
     */
    public static QuotaRunTimeCache of(Map<Long, QTRuntime> qtRunTime, String version) {
        QuotaRunTimeCache quotaRunTimeCache = new QuotaRunTimeCache();
        quotaRunTimeCache.qtRuntimeMap = qtRunTime;
        quotaRunTimeCache.version = version;
        return quotaRunTimeCache;
    }

    /**
     * Returns the live map, so changes made through it affect this cache.
     */
    public Map<Long, QTRuntime> getQtRunTime() {
        return qtRuntimeMap;
    }

    /**
     * Creates runtimes lazily with the current time and this cache's version. Later calls for the
     * same id return that same instance.
     */
    public QTRuntime getRunTimeByAttFileBoId(Long attFileBoId) {
        QTRuntime qtRuntime = qtRuntimeMap.get(attFileBoId);
        if (null != qtRuntime) {
            return qtRuntime;
        } else {
            QTRuntime creatRunTime = new QTRuntime(attFileBoId, new Date(), version);
            qtRuntimeMap.put(attFileBoId, creatRunTime);
            return creatRunTime;
        }
    }

    public void flushDb(List<Long> needSaveBoIds) {
        // With no runtimes, nothing is queried or flushed.
        if (WTCCollections.isEmpty(qtRuntimeMap)) {
            return;
        }
        // Sized for one bid per runtime, but each runtime adds one bid per newest detail, so the
        // list may grow.
        List<Long> ids = Lists.newArrayListWithExpectedSize(qtRuntimeMap.size());

        qtRuntimeMap.values().forEach(qt ->
                qt.getNewestDetail().
                        forEach(detail -> ids.add(detail.getBid())));

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_quotadetail");
        // Rows with the same bid but another version are not loaded, so their ids never reach the
        // details.
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("bid", "in", ids), new QFilter("version", "=", version)});

        // One bid can own several rows, one per item type. For example, bid 7 with a STANDARD row
        // and an AVAILABLE row groups to a list of two.
        Map<Long, List<DynamicObject>> map = Arrays.asList(dys).stream().collect(Collectors.groupingBy(dy -> dy.getLong("bid"), Collectors.toList()));


        for (QTRuntime value : qtRuntimeMap.values()) {
            for (QTLineDetail qtLineDetail : value.getNewestDetail()) {
                // needSaveBoIds must not be null. A single detail outside it discards the whole
                // runtime, but the loop still goes on to the runtime's other details.
                if (!needSaveBoIds.contains(qtLineDetail.getAttFileBoId())) {
                    value.discard();
                    continue;
                }
                // A detail with no loaded rows keeps its id slots unchanged.
                List<DynamicObject> dynList = map.get(qtLineDetail.getBid());
                if (WTCCollections.isNotEmpty(dynList)) {
                    for (DynamicObject dyn : dynList) {
                        String type = dyn.getString("type");
                        long qtLineId = dyn.getLong("id");
                        // The row type picks which id slot receives the row id. A type that
                        // matches no branch is ignored.
                        if (QuotaAttItemType.STANDARD.code.equals(type)) {
                            qtLineDetail.setGenValueId(qtLineId);
                        } else if (QuotaAttItemType.DURATION_ENJOYMENT.code.equals(type)) {
                            qtLineDetail.setOwnValueId(qtLineId);
                        } else if (QuotaAttItemType.OVERDRAW_STANDARD.code.equals(type)) {
                            qtLineDetail.setOwnOdValueId(qtLineId);
                        } else if (QuotaAttItemType.EXCEEDING.code.equals(type)) {
                            qtLineDetail.setNoUseGenValueId(qtLineId);
                        } else if (QuotaAttItemType.QUIT_CODE.code.equals(type)) {
                            qtLineDetail.setBalanceId(qtLineId);
                        } else if (QuotaAttItemType.AVAILABLE.code.equals(type)) {
                            qtLineDetail.setUsableValueId(qtLineId);
                        } else if (QuotaAttItemType.FREEZE.code.equals(type)) {
                            qtLineDetail.setFreezeValueId(qtLineId);
                        } else if (QuotaAttItemType.USING.code.equals(type)) {
                            qtLineDetail.setUsedValueId(qtLineId);
                        } else if (QuotaAttItemType.OVERDRAW_AVAILABLE.code.equals(type)) {
                            qtLineDetail.setCanBeOdValueId(qtLineId);
                        } else if (QuotaAttItemType.OVERDRAWN.code.equals(type)) {
                            qtLineDetail.setUseOdValueId(qtLineId);
                        } else if (QuotaAttItemType.CARRYDOWN_DURATION.code.equals(type) || QuotaAttItemType.QUIT_DEPART.code.equals(type)) {//离岗辞职 + 上期结转
                            qtLineDetail.setCarryDownedValueId(qtLineId);
                        } else if (QuotaAttItemType.CARRYDOWN_EXPIRE.code.equals(type)) {
                            qtLineDetail.setPastValueId(qtLineId);
                        } else if (QuotaAttItemType.QUIT_DEPART.code.equals(type)) {
                            qtLineDetail.setDepartValueItemId(qtLineId);
                        } else if (QuotaAttItemType.INVALID_VALUE_ITEM.code.equals(type)) {
                            qtLineDetail.setInvalidValueId(qtLineId);
                        } else if (QuotaAttItemType.QUIT_SETTLEMENT.code.equals(type)) {
                            qtLineDetail.setSettlementValueId(qtLineId);
                        }
                    }
                }
            }


        }

        if (WTCCollections.isNotEmpty(qtRuntimeMap)) {
            // Every runtime is passed here, discarded ones included. Only the bill apply step
            // below skips discarded runtimes.
            QTRuntime.flush(qtRuntimeMap.values());
            Map<Long, BillApply> usePackage = new HashMap<>(qtRuntimeMap.size());

            // Holds both each dirty bill apply id and its parent id. The set removes duplicates
            // across runtimes.
            Set<Long> needDelBillId = new HashSet<>(16);

            for (QTRuntime value : qtRuntimeMap.values()) {
                if (value.isDiscard()) {
                    continue;
                }
                List<BillApply> dirtyBillApplyPackage = value.getDirtyBillApplyPackage();

                needDelBillId.addAll(dirtyBillApplyPackage.stream().map(BillApply::getId).collect(Collectors.toList()));
                needDelBillId.addAll(dirtyBillApplyPackage.stream().map(BillApply::getParentId).collect(Collectors.toSet()));
                for (BillApply billApply : dirtyBillApplyPackage) {
                    // Keyed by id, so a bill apply found in several runtimes is saved once, and
                    // the last runtime visited wins.
                    usePackage.put(billApply.getId(), billApply);
                }
            }
            // The delete set contains every id that is saved next, so deletion is kept before
            // saving.
            QTDealRecordDBService.deleteBillApplyPackage(needDelBillId);
            QTDealRecordDBService.saveBillApplyPackage(usePackage.values());
        }
    }
}
