/*
 * Applies "move" adjustments to the current period's summary. For each detail row whose person has
 * an applicable move adjustment, the adjustment value is subtracted from the source item and added
 * to the target item for the same person and period. setData does the per-row work and keeps
 * running values in a map keyed by attitemId&&personId&&perattperiodid, so several adjustments on
 * one key build on each other. dealDetail then writes the final values to the output rows and creates
 * a detail row for a target item that has no row in this period. Each applied adjustment yields a result
 * that records the before and after values on both sides.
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
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 警校微调——移类
 */
public class AttPeriodRecordMove implements AttPeriodSummaryService {

	@Override
	public AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attTable,
			List<AttPeriodSummaryRequest> request, List<AttPeriodSpliteModel> models) {
		return saveAttTotal(callbackEvent, models, attTable, version);
	}

	/**
	 * The model list is replaced by the output of copyAttPeriodSpliteModelList before anything is
	 * read from it, and all later steps work on that returned list.
	 */
	private AttPeriodSpliteModel saveAttTotal(TieEngineCallbackEvent callbackEvent,
			List<AttPeriodSpliteModel> attPeriodSpliteModelList, AttPeriodTable attPeriodTable, String version) {
		// 克隆开销
		attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
		// 考勤项目dynamicobject
		AttItemSpecData attItemSpecData = (AttItemSpecData) callbackEvent.getInitParams().get("ATT_ITEM_SPEC");
		// 考勤微调数据
		AttRecordTrimData attRecordTrimData = (AttRecordTrimData) callbackEvent.getInitParams()
				.get("ATT_RECORD_TRIM");
		// The item spec is needed later, when a target item has no row yet, so the whole batch
		// returns an empty model if either init parameter is absent.
		if (attRecordTrimData == null || attItemSpecData == null) {
			return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
		}
		// 获取json中的本期dysJson对应的dy集合
		List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
		// Fills deailDynamicObjects in place. The parent rows are looked up from these details, so
		// this call must come before getMainDysByDetail.
		PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
		// 获取json中的本期dysJson对应的dy父集合
		List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects,
				attPeriodSpliteModelList);
		// 给本期dysSourceJdbcResultJson赋值
		AttRecordTrimUtil.geneAdjustNode(callbackEvent, deailDynamicObjects, attRecordTrimData, attPeriodTable,
				mainDynamicObjects, version, "move");
		// These output collections start empty and receive only rows touched by an adjustment,
		// plus any new target rows.
		DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
		DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
		List<AttRecordTrimResult> attRecordTrimResultList = setData(deailDynamicObjects, mainDynamicObjects,
				detailDynamicObjectList, mainDynamicObjectList, callbackEvent, attPeriodTable);
		return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList,
				attRecordTrimResultList);
	}

	/**
	 * 移类（转出减少,转入增加）
	 *
	 * @param deailDynamicObjects deailDynamicObjects
	 * @param mainDynamicObjects  mainDynamicObjects
	 * @param detailDynamicObjectList 本期子表
	 * @param mainDynamicObjectList 本期父表
	 * @param callbackEvent callbackEvent
	 * @param attPeriodTable attPeriodTable
	 * @return java.util.List<kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult>
	 */
	private List<AttRecordTrimResult> setData(List<DynamicObject> deailDynamicObjects,
			List<DynamicObject> mainDynamicObjects, DynamicObjectCollection detailDynamicObjectList,
			DynamicObjectCollection mainDynamicObjectList, TieEngineCallbackEvent callbackEvent,
			AttPeriodTable attPeriodTable) {
		// Read again from the init params. saveAttTotal has already returned before calling here
		// if this value was null.
		AttRecordTrimData attRecordTrimData = (AttRecordTrimData) callbackEvent.getInitParams()
				.get("ATT_RECORD_TRIM");
		List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
		// attitemMap key:moveKey(转入项目Id&&personId&&perattperiodid) values:attmainNewId
		Map<String, Long> attitemMap = Maps.newHashMapWithExpectedSize(16);
		// attmainMap key:attmainMainId values:attmainNewId
		Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
		// key:attitemId&&personId&&perattperiodid values:valuelong
		Map<String, BigDecimal> itemValueMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
		// key:attitemId&&personId&&perattperiod value:detailDynamicObject
		Map<String, DynamicObject> detailMap = geneDetailMap(deailDynamicObjects, mainDynamicObjects);
		// Rows are handled in list order, and itemValueMap carries values from row to row, so a
		// value moved into an item by an earlier row is the starting value when that item's own
		// row comes later.
		for (DynamicObject detailDynamicObject : deailDynamicObjects) {
			Long attitemId = detailDynamicObject.getLong("attitemid");
			Long attmainId = detailDynamicObject.getLong("attmain");
			// A new detail object copied from the source row is the one attached to the output, so
			// the value set on it below becomes the output value for the source item.
			DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
			HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
			Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
			// A row whose parent maps to no person is skipped and never appears in the output.
			if (personId == null) {
				continue;
			}
			// 该person 对应的“移类”的需要微调的校正节点 attRecordAdjustList
			List<AttRecordAdjust> attRecordAdjustList = attRecordTrimData.getPeriodAdjustRecords(personId,
					"move");
			Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
			// key 为 attitemId + "&&" + personId + "&&" + perAttPeriodid
			String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&")
					.append(perAttPeriodid).toString();
			// From here on the key's value is set on this row's copy, the one that goes to the output.
			detailMap.put(key, deatilAttTotalDy);
			// 转入项目的key
			List<String> moveKeys = Lists.newArrayListWithExpectedSize(attRecordAdjustList.size());
			// Every applicable adjustment is applied, not just the first, and each one reads the
			// running value left by the one before it.
			for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
				// 微调时间不在有效时间范围内,微调结果不在月汇总时间范围内,微调对象非本期
				if (!AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, attPeriodTable, perAttPeriodid)) {
					continue;
				}
				/**
				 * 转出员工的“本期”没有日汇总没有展示的"已存储的考勤周期"中, 如果"移类调整"的"转出项目",
				 * 在"转出员工"的“”已存储的考勤周期"中存在，则需要复制的到"本期"中().
				 * 如果"移类调整的"的"转出项目", 在“本期"中已经存在, 则需要减少对应的值（减少的值就是微调值).
				 */
				// orginValue 本期原有的值
				BigDecimal orginValue = AttRecordTrimUtil.getOrginValue(detailDynamicObject, itemValueMap.get(key));
				// 转出金额
				BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
				// valueAfter 移类后值
				BigDecimal valueAfter = orginValue.subtract(valueUpdate);
				// For example, with orginValue 8 and valueUpdate 3, the copy and the map both get
				// 5, and 5 is then passed to getOrginValue for the next adjustment on the same
				// key.
				deatilAttTotalDy.set("valuelong", valueAfter);
				itemValueMap.put(key, valueAfter);

				// 转入项目值增加
				Long trimMoveItemId = attRecordAdjust.getBemoveItemId();
				// The target key keeps the same person and period and changes only the item, so
				// the moved amount stays inside one person's period.
				String moveKey = new StringBuilder(trimMoveItemId.toString()).append("&&").append(personId).append("&&")
						.append(perAttPeriodid).toString();
				moveKeys.add(moveKey);
				// detailMap holds the copy of a target row already handled, else the gathered row,
				// whose value the target's copy then takes when its own row comes.
				DynamicObject detail = detailMap.get(moveKey);
				// valueToBefore 转入时,变化前值
				BigDecimal valueToBefore = AttRecordTrimUtil.getOrginValue(detail, itemValueMap.get(moveKey));
				// When there is neither an existing target row nor an earlier running value, the
				// target starts at zero, so moving 3 into an empty item gives 3.
				if (valueToBefore == null)	{
					valueToBefore = BigDecimal.ZERO;
				}
				BigDecimal valueToAfter = valueToBefore.add(valueUpdate);
				if (detail != null) {
					detail.set("valuelong", valueToAfter);
				}
				itemValueMap.put(moveKey, valueToAfter);
				// The result records the source side (orginValue to valueAfter) and the target
				// side (valueToBefore to valueToAfter) for this one adjustment.
				AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
						.valueAfter(valueAfter).valueBefore(orginValue).valueToAfter(valueToAfter).valueToBefore(valueToBefore)
						.attperiodId(perAttPeriodid).build();
				attRecordTrimResultList.add(attRecordTrimResult);
			}
			// The key is present when an adjustment applied to this row, or when an earlier row
			// moved a value into this key. Only then is the copy attached under its rebuilt
			// parent.
			if (itemValueMap.containsKey(key)) {
				// 组装父子
				AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList,
						mainDynamicObjects, attmainMap, deatilAttTotalDy);
				// Links the target key of every applied adjustment to this row's new parent id,
				// read from attmainMap after builtTotalTrim. dealDetail uses this link to place a
				// target row that does not exist yet or was handled before its source row.
				for (String moveKey : moveKeys) {
					attitemMap.put(moveKey, attmainMap.get(attmainId));
				}
			}
		}
		// Runs after every row has been handled, so each key's final value is written only once.
		dealDetail(itemValueMap, attitemMap, detailMap, detailDynamicObjectList, mainDynamicObjectList,
				callbackEvent);
		return attRecordTrimResultList;
	}

	/**
	 * itemValueMap key:attitemId + "&&" + personId + "&&" + perAttPeriodid value:valuelong
	 * attitemMap key:moveKey value:attmainNewId
	 * detailMap key: attitemId + "&&" + personId + "&&" + perAttPeriodid
	 * value:detailDynamicObject
	 *
	 * @param itemValueMap
	 *            itemValueMap
	 * @param attitemMap
	 *            attitemMap
	 * @param detailMap
	 *            detailMap
	 * @param detailDynamicObjectList
	 *            detailDynamicObjectList
	 * @param mainDynamicObjectList
	 *            mainDynamicObjectList
	 * @param callbackEvent
	 *            callbackEvent
	 */
	private void dealDetail(Map<String, BigDecimal> itemValueMap, Map<String, Long> attitemMap,
			Map<String, DynamicObject> detailMap, DynamicObjectCollection detailDynamicObjectList,
			DynamicObjectCollection mainDynamicObjectList, TieEngineCallbackEvent callbackEvent) {
		// A key with an existing row has its final value set on that row's copy; a target copy not
		// yet in the output (its row came before its source row) is attached under attitemMap's
		// parent. A key without a row becomes a new row only when attitemMap gives it a parent id;
		// otherwise nothing is added for it.
		itemValueMap.forEach((key, value) -> {
			DynamicObject detail = detailMap.get(key);
			Long mainId = attitemMap.get(key);
			if (detail == null) {
				if (mainId != null) {
					builtDeatilMoveToAttTotalDy(callbackEvent, mainId, key, value, detailDynamicObjectList,
							mainDynamicObjectList);
				}
			} else {
				detail.set("valuelong", value);
				if (mainId != null && !detailDynamicObjectList.contains(detail)) {
					detail.set("attmain", mainId);
					detailDynamicObjectList.add(detail);
				}
			}
		});
	}

	// 本期不存在转入项目时,在对应父表下新建转入项目明细
	private void builtDeatilMoveToAttTotalDy(TieEngineCallbackEvent callbackEvent, Long attmainNewId,
			String key, BigDecimal valueToAfter, DynamicObjectCollection detailDynamicObjectList,
			DynamicObjectCollection mainDynamicObjectList) {
		// Looks for the new parent among the output parents by id. If none matches, no target row
		// is created.
		DynamicObject mainDynamicObject = mainDynamicObjectList.stream()
				.filter(ob -> ob.getLong("id") == attmainNewId).findFirst().orElse(null);
		if (mainDynamicObject == null) {
			return;
		}
		// The key has the form attitemId&&personId&&perattperiodid, so element 0 is the target
		// item id.
		String[] keyArray = key.split("&&");
		if (keyArray == null || keyArray.length == 0) {
			return;
		}
		Long trimMoveItemId = Long.parseLong(keyArray[0]);
		AttItemSpecData attItemSpecData = (AttItemSpecData) callbackEvent.getInitParams().get("ATT_ITEM_SPEC");
		DynamicObject deatilMoveToAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
		deatilMoveToAttTotalDy.set("attmain", attmainNewId);
		// The period is copied from the parent row instead of being parsed from the key.
		deatilMoveToAttTotalDy.set("perattperiodid", mainDynamicObject.get("perattperiodid"));
		AttItemSpec attItemSpec = attItemSpecData.getByBid(trimMoveItemId).getBoVersion();
		// The item type is left null when the spec lookup gives no version object.
		deatilMoveToAttTotalDy.set("attitemtype", attItemSpec == null ? null : attItemSpec.getItemType());
		deatilMoveToAttTotalDy.set("attitemid", trimMoveItemId);
		// The version id field is given the same value as the item id.
		deatilMoveToAttTotalDy.set("attitemvid", trimMoveItemId);
		deatilMoveToAttTotalDy.set("valuelong", valueToAfter);
		detailDynamicObjectList.add(deatilMoveToAttTotalDy);
	}

	/**
	 * 按 attitemId&&personId&&perattperiodid 索引本期明细
	 *
	 * @param deailDynamicObjects  deailDynamicObjects
	 * @param mainDynamicObjects  mainDynamicObjects
	 * @return java.util.Map<java.lang.String,kd.bos.dataentity.entity.DynamicObject>
	 */
	private Map<String, DynamicObject> geneDetailMap(List<DynamicObject> deailDynamicObjects,
			List<DynamicObject> mainDynamicObjects) {
		// key:attitemId&&personId&&perattperiod value:detailDynamicObject
		Map<String, DynamicObject> detailMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
		// Builds the same three-part key as setData. Rows with no person are left out, and if two
		// rows share a key, the later row replaces the earlier one.
		for (DynamicObject detailDynamicObject : deailDynamicObjects) {
			Long attitemId = detailDynamicObject.getLong("attitemid");
			Long attmainId = detailDynamicObject.getLong("attmain");
			Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
			if (personId == null) {
				continue;
			}
			Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
			String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&")
					.append(perAttPeriodid).toString();
			detailMap.put(key, detailDynamicObject);
		}
		return detailMap;
	}
}
