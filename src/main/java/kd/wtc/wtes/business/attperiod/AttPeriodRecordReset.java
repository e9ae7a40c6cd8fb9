/*
 * Applies "reset" adjustments to the current period's summary. For each detail row with an
 * applicable reset adjustment for its person, the row's value is replaced by the adjustment value
 * rather than increased or decreased. The method works on the output of
 * copyAttPeriodSpliteModelList, gathers detail rows and their parents, and lets geneAdjustNode
 * record the reset nodes. It then returns only the rows that were reset, rebuilt under new
 * parents, together with one before-and-after result per reset row.
 */
package kd.wtc.wtes.business.attperiod;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 警校微调——重置
 *
 */
public class AttPeriodRecordReset implements AttPeriodSummaryService {

    @Override
    public AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attTable,
            List<AttPeriodSummaryRequest> request, List<AttPeriodSpliteModel> models) {
        return saveAttTotal(callbackEvent, models, attTable, version);
    }


    private AttPeriodSpliteModel saveAttTotal(TieEngineCallbackEvent callbackEvent, List<AttPeriodSpliteModel> attPeriodSpliteModelList, AttPeriodTable attPeriodTable, String version) {
        // 克隆开销
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        // Only the trim data is required here, because this service never reads the item spec.
        AttRecordTrimData attRecordTrimData = (AttRecordTrimData) callbackEvent.getInitParams().get("ATT_RECORD_TRIM");
        if (attRecordTrimData == null) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        // 获取json中的本期dysJson对应的dy集合
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
        // 获取json中的本期dysJson对应的dy父集合
        List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
        // 给本期dysSourceJdbcResultJson赋值
        AttRecordTrimUtil.geneAdjustNode(callbackEvent, deailDynamicObjects, attRecordTrimData, attPeriodTable,
                mainDynamicObjects, version, "reset");
        DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
        // attmainMap key:attmainMainId values:attmainNewId
        Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
        // 有微调的项目attitemId&&personId&&perattperiod
        Set<String> attitemSet = Sets.newHashSetWithExpectedSize(16);
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        // Each detail row is handled on its own. No running values are carried between rows.
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            // The copy is what goes to the output, so the source row keeps its original value for
            // the before value read below.
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
            Long attmainId = detailDynamicObject.getLong("attmain");
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            // A row whose parent maps to no person is skipped and left out of the output.
            if (personId == null) {
                continue;
            }
            // 该person 对应的"重置"的需要微调的校正节点 attRecordAdjustList
            List<AttRecordAdjust> attRecordAdjustList = attRecordTrimData.getPeriodAdjustRecords(personId, "reset");
            Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
            // key 为 attitemId + "&&" + personId + "&&" + perAttPeriodid
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&")
                    .append(perAttPeriodid).toString();
            for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
                // 微调时间不在有效时间范围内,微调结果不在月汇总时间范围内
                if (!AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, attPeriodTable, perAttPeriodid)) {
                    continue;
                }
                BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
                // The new value is the adjustment value itself. With an original value of 8 and an
                // update of 5, the copy becomes 5 and the result records 8 before and 5 after.
                deatilAttTotalDy.set("valuelong", valueUpdate);
                BigDecimal orginValue = detailDynamicObject.getBigDecimal("valuelong");
                AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueUpdate).valueBefore(orginValue)
                        .attperiodId(perAttPeriodid).build();
                attRecordTrimResultList.add(attRecordTrimResult);
                // Marks the key as reset so the copy is attached below. A row with no applicable
                // reset is not added to the output.
                attitemSet.add(key);
                // Stops after the first applicable adjustment, so if resets to 6 and then 4 both
                // apply to one row, the row ends at 6.
                break;
            }
            // Attaches the reset copy under its rebuilt parent. attmainMap is passed for every
            // row, so builtTotalTrim can use it across all rows of the batch.
            if (attitemSet.contains(key)) {
                // 组装父子
                AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap,
                        deatilAttTotalDy);
            }
        }
        // Combines the rebuilt parents, the reset details and the results into one split model.
        return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList,
                attRecordTrimResultList);
    }
}
