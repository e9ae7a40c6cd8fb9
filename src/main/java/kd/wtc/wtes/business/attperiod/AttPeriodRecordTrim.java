/*
 * Applies "trim" (cross-day) adjustments to the current period's summary. Each applicable
 * adjustment for a row's person adds its value to a running total kept per
 * attitemId&&personId&&perattperiodid, so several adjustments on one key add up. Adjusted rows are
 * copied, given the new total and attached under rebuilt parent rows, and each adjustment yields a
 * result with its before and after values. An empty model is returned when the trim data is
 * missing from the event's init params.
 */
package kd.wtc.wtes.business.attperiod;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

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
 * 警校微调——跨天调整
 *
 */
public class AttPeriodRecordTrim implements AttPeriodSummaryService {

    @Override
    public AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attTable,
            List<AttPeriodSummaryRequest> request, List<AttPeriodSpliteModel> models) {
        return saveAttTotal(callbackEvent, models, attTable, version);
    }


    private AttPeriodSpliteModel saveAttTotal(TieEngineCallbackEvent callbackEvent, List<AttPeriodSpliteModel> attPeriodSpliteModelList, AttPeriodTable attPeriodTable, String version) {
        // This check runs before the models are copied, so when the trim data is missing, the
        // batch is skipped without any copying.
        AttRecordTrimData attRecordTrimData = (AttRecordTrimData) callbackEvent.getInitParams().get("ATT_RECORD_TRIM");
        if(attRecordTrimData == null)	{
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        // 获取json中的本期dysJson对应的dy集合
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        // 克隆开销
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
        // 获取json中的本期dysJson对应的dy父集合
        List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
        // 给本期dysSourceJdbcResultJson赋值
        AttRecordTrimUtil.geneAdjustNode(callbackEvent, deailDynamicObjects, attRecordTrimData, attPeriodTable,
                mainDynamicObjects, version, "trim");
        DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        // attmainMap key:attmainMainId values:attmainNewId
        Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
        // key:attitemId&&personId&&perattperiodid values:valuelong
        Map<String, BigDecimal> itemValueMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
        // Rows are handled in list order, and itemValueMap carries running values from row to row.
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            // The copy is what is attached to the output, while the source row keeps its original
            // value.
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
            Long attmainId = detailDynamicObject.getLong("attmain");
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            // A row whose parent maps to no person is skipped and left out of the output.
            if (personId == null) {
                continue;
            }
            // 该person 对应的当前考勤方案的"跨天调整"的需要微调的校正节点 attRecordAdjustList
            List<AttRecordAdjust> attRecordAdjustList = attRecordTrimData.getPeriodAdjustRecords(personId,
                    "trim");
            Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
            // key 为 attitemId + "&&" + personId + "&&" + perAttPeriodid
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&")
                    .append(perAttPeriodid).toString();
            // Every applicable adjustment is applied in turn, each one starting from the value the
            // previous one left.
            for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
                // 微调时间不在有效时间范围内,微调结果不在月汇总时间范围内
                if (!AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, attPeriodTable, perAttPeriodid)) {
                    continue;
                }
                // orginValue 本期原有的值
                BigDecimal orginValue = AttRecordTrimUtil.getOrginValue(detailDynamicObject, itemValueMap.get(key));
                // 微调的值
                BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
                // Adds the update instead of replacing the value. With orginValue 8 and
                // valueUpdate 2 the new value is 10; 10 is stored in the map and passed to
                // getOrginValue for the next adjustment on this key, and a negative update lowers
                // the value.
                BigDecimal valueAfter = orginValue.add(valueUpdate);
                itemValueMap.put(key, valueAfter);
                // After the loop, the copy holds the latest total for its key.
                deatilAttTotalDy.set("valuelong", valueAfter);
                AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
						.valueAfter(valueAfter).valueBefore(orginValue).attperiodId(perAttPeriodid).build();
                attRecordTrimResultList.add(attRecordTrimResult);
            }
            // The key is present only after an adjustment applied to it in this row or an earlier
            // one. Only then is the copy attached under its rebuilt parent.
            if (itemValueMap.containsKey(key)) {
                // 组装父子
                AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap,
                        deatilAttTotalDy);
            }
        }
        // Combines the rebuilt parents, the adjusted details and the per-adjustment results into
        // one split model.
        return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList,
                attRecordTrimResultList);
    }
}
