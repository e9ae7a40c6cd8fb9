/*
 * Helpers for the period trim steps, working on the total main rows (wtctd_atttotalbase) and
 * detail rows (wtctd_atttotaldetail) held in memory. geneAdjustNode first pulls in stored periods
 * that trims touch but the current data lacks. builtTotalTrim then copies each needed main row
 * once under a new id and moves details under that copy. getAttPeriodSpliteModel wraps the
 * assembled collections and trim results, and builtTrimDy turns each trim result into a period
 * move detail row. Main rows are matched by their id and personid fields.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

/**
 * 考勤期间微调(跨天调整、重置、移类)的公共处理
 */
public class AttRecordTrimUtil {

    private static final String MAIN_ENTITY = "wtctd_atttotalbase";
    private static final String DETAIL_ENTITY = "wtctd_atttotaldetail";

    private AttRecordTrimUtil() {
    }

    /**
     * 合计主表行的考勤人员ID; 找不到主表行时为null
     */
    public static Long getPersionId(List<DynamicObject> mainDynamicObjects, Long attmainId) {
        // Linear scan over the main rows, where the first row whose id matches wins.
        for (DynamicObject main : mainDynamicObjects) {
            if (main.getLong("id") == attmainId) {
                return main.getLong("personid");
            }
        }
        return null;
    }

    /**
     * 本期原有的值: 之前的微调已算出的值优先, 否则取明细行的值; 都没有时为null
     */
    public static BigDecimal getOrginValue(DynamicObject detail, BigDecimal runningValue) {
        // A non-null running value wins even over an existing detail row; for example, a running
        // value of 8 with a detail value of 6 returns 8.
        if (runningValue != null) {
            return runningValue;
        }
        return detail == null ? null : detail.getBigDecimal("valuelong");
    }

    /**
     * 微调是否作用于该明细: 同一考勤项目、同一人员、同一考勤期间, 且该人员在本次汇总的考勤期间表中
     */
    public static boolean isAdjust(AttRecordAdjust attRecordAdjust, Long attitemId, Long personId,
            AttPeriodTable attPeriodTable, Long perAttPeriodid) {
        // Objects.equals treats two nulls as equal, so an adjustment and a detail that both lack a
        // period id still match.
        if (!Objects.equals(attRecordAdjust.getAttItemId(), attitemId)
                || !Objects.equals(attRecordAdjust.getPersonId(), personId)
                || !Objects.equals(attRecordAdjust.getAttPeriodId(), perAttPeriodid)) {
            return false;
        }
        // An empty period list for the person rejects the trim even when all three ids match.
        return !attPeriodTable.getPerAttPeriodList(personId).isEmpty();
    }

    /**
     * 本期没有展示、但已存储的考勤期间被微调时, 把该期间已存储的合计主表和明细补充到本期数据中
     */
    public static void geneAdjustNode(TieEngineCallbackEvent callbackEvent, List<DynamicObject> deailDynamicObjects,
            AttRecordTrimData attRecordTrimData, AttPeriodTable attPeriodTable, List<DynamicObject> mainDynamicObjects,
            String version, String adjustType) {
        HRBaseServiceHelper mainService = new HRBaseServiceHelper(MAIN_ENTITY);
        HRBaseServiceHelper detailService = new HRBaseServiceHelper(DETAIL_ENTITY);
        // Persons come from the period table, so trims for persons outside it are never loaded.
        for (Long personId : attPeriodTable.getPerAttPeriodMap().keySet()) {
            // 本期已有的考勤期间
            Set<Long> presentPeriodIds = mainDynamicObjects.stream().filter(main -> main.getLong("personid") == personId)
                    .map(main -> main.getLong("perattperiodid")).collect(Collectors.toSet());
            // Keeps only trims of the given type whose period id the current data lacks, collected
            // in a Set so each period is loaded once.
            Set<Long> storedPeriodIds = attRecordTrimData.getPeriodAdjustRecords(personId, adjustType).stream()
                    .map(AttRecordAdjust::getAttPeriodId).filter(Objects::nonNull)
                    .filter(periodId -> !presentPeriodIds.contains(periodId)).collect(Collectors.toSet());
            for (Long periodId : storedPeriodIds) {
                DynamicObject[] mains = mainService.loadDynamicObjectArray(new QFilter[] {
                        new QFilter("personid", "=", personId), new QFilter("perattperiodid", "=", periodId)});
                // A period with no stored main rows adds nothing, and no detail query is made for
                // it.
                if (mains.length == 0) {
                    continue;
                }
                List<Object> mainIds = Arrays.stream(mains).map(DynamicObject::getPkValue).collect(Collectors.toList());
                DynamicObject[] details = detailService
                        .loadDynamicObjectArray(new QFilter[] {new QFilter("attmain", "in", mainIds)});
                // Both caller lists are extended in place with the rows as stored.
                mainDynamicObjects.addAll(Arrays.asList(mains));
                deailDynamicObjects.addAll(Arrays.asList(details));
            }
        }
    }

    /**
     * 组装父子: 明细的父表第一次用到时复制为一条新ID的主表行放入本期父表, 明细挂到新父表下放入本期子表
     */
    public static void builtTotalTrim(Long attmainId, DynamicObjectCollection mainDynamicObjectList,
            DynamicObjectCollection detailDynamicObjectList, List<DynamicObject> mainDynamicObjects,
            Map<Long, Long> attmainMap, DynamicObject deatilAttTotalDy) {
        // attmainMap maps an old main id to its new main id. For example, the first detail under
        // main 100 creates a copy with a fresh id and records 100 against that id, and later
        // details under 100 reuse it.
        Long attmainNewId = attmainMap.get(attmainId);
        if (attmainNewId == null) {
            DynamicObject main = mainDynamicObjects.stream().filter(ob -> ob.getLong("id") == attmainId).findFirst()
                    .orElse(null);
            if (main == null) {
                // Without its main row, the detail is neither reparented nor added.
                return;
            }
            DynamicObject newMain = BusinessDataServiceHelper.newDynamicObject(MAIN_ENTITY);
            HRDynamicObjectUtils.copy(main, newMain);
            // The copy gets a fresh id so it does not collide with the stored row it came from.
            attmainNewId = DB.genLongId(MAIN_ENTITY);
            newMain.set("id", attmainNewId);
            mainDynamicObjectList.add(newMain);
            attmainMap.put(attmainId, attmainNewId);
        }
        // The detail row itself is changed and added, not a copy of it.
        deatilAttTotalDy.set("attmain", attmainNewId);
        detailDynamicObjectList.add(deatilAttTotalDy);
    }

    /**
     * 微调步骤的结果: 本期父表、子表和每条微调的结果
     */
    public static AttPeriodSpliteModel getAttPeriodSpliteModel(DynamicObjectCollection mainDynamicObjectList,
            DynamicObjectCollection detailDynamicObjectList, List<AttRecordTrimResult> attRecordTrimResultList) {
        AttPeriodSpliteModel model = new AttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList);
        model.setAttRecordTrimResultList(attRecordTrimResultList);
        return model;
    }

    /**
     * 微调结果转为期间微调明细(wtte_periodmovedetail)的数据
     */
    public static void builtTrimDy(DynamicObject adjustDyn, AttRecordTrimResult attRecordTrimResult) {
        AttRecordAdjust adjust = attRecordTrimResult.getAttRecordAdjust();
        // A new id is generated on every call, so calling twice for one result builds two distinct
        // rows.
        adjustDyn.set("id", DB.genLongId("wtte_periodmovedetail"));
        adjustDyn.set("adjustid", adjust.getId());
        adjustDyn.set("adjusttype", adjust.getAdjustType());
        adjustDyn.set("personid", adjust.getPersonId());
        adjustDyn.set("attfilebase", adjust.getAttFileBoId());
        adjustDyn.set("revisionhisid", adjust.getRevisionId());
        adjustDyn.set("attitemid", adjust.getAttItemId());
        adjustDyn.set("bemoveitemid", adjust.getBemoveItemId());
        adjustDyn.set("valueupdate", adjust.getValueUpdate());
        // These four values come from the result, and the fields above come from its adjustment.
        adjustDyn.set("valuebefore", attRecordTrimResult.getValueBefore());
        adjustDyn.set("valueafter", attRecordTrimResult.getValueAfter());
        adjustDyn.set("valuetobefore", attRecordTrimResult.getValueToBefore());
        adjustDyn.set("valuetoafter", attRecordTrimResult.getValueToAfter());
    }
}
