/*
 * Builds an in-memory table of attendance record item values for the quota calculation, keyed both
 * by attendance person and by attendance file boid. doInit first reads the base attendance records
 * (wtdtd_attrecordbase) of the request's attendance files within the cycle date window held by
 * AttRecordDetailHolder. It then loads their item detail rows (wtdtd_attrecorddetail) in batches
 * through selectBatchData and getDetails. Finally it joins each detail row back to its base row to
 * fill in the person and period fields. Instances are set up with of, which supplies the item ids,
 * holder and request that every later step reads.
 */
package kd.wtc.wtes.business.quota.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;

import org.apache.commons.collections.MapUtils;

/**
 * 考勤记录项目明细初始化
 */
public class TieInitializerAttRecordDetailForQuota {
	private static final Log log = LogFactory.getLog(TieInitializerAttRecordDetailForQuota.class);

    /**
     * Maximum number of base record ids per detail query, 450,000; selectBatchData splits larger
     * id lists into chunks of this size.
     */
    private static final int QUERY_MAX = 45_0000;

    /**
     * Attendance item ids to load; the detail query restricts attitemid to this set, and doInit
     * treats a set holding only 0 as no items.
     */
    private Set<Long> attItems;

    private AttRecordDetailHolder holder;
    private QuotaInitParamRequest initRequest;

    /**
     * Only stores the three references; nothing is queried until doInit is called.
     */
    public static TieInitializerAttRecordDetailForQuota of(Set<Long> attItems, AttRecordDetailHolder holder, QuotaInitParamRequest initRequest) {
        TieInitializerAttRecordDetailForQuota init = new TieInitializerAttRecordDetailForQuota();
        init.attItems = attItems;
        init.holder = holder;
        init.initRequest = initRequest;
        return init;
    }

    /**
     * Columns read from each detail row; rowToSingle maps them onto AttRecordDetailSingle.
     */
    private static final String[] SELECTS = {
         "attmain.id", "attitemid.id", "owndate", "attitemvid.id", "value", "valuesecond", "valuelong",
         "valuestring", "attitemvid.unit", "attitemvid.datatype"};

    /**
     * Returns an empty table without querying when the holder is null, the holder has no cycle
     * sets, or there are no items.
     */
    public AttRecordDetailTable doInit() {
        if (null == holder || WTCCollections.isEmpty(holder.getCycSetMap()) ||
                WTCCollections.isEmpty(attItems)) {
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }
        // A set whose only id is 0 also yields an empty table.
        if (null != attItems && attItems.size() == 1 && attItems.contains(0L)) {
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }

        // The date window comes from the holder; a missing minimum falls back to the request start
        // date, a missing maximum to the request end date.
        Date cycMinDate = holder.getCycMinDate();
        if (null == cycMinDate) {
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        Date cycMaxDate = holder.getCycMaxDate();
        if (null == cycMaxDate) {
            cycMaxDate = WTCDateUtils.toDate(initRequest.getEndDate());
        }
        // Boids are collected into a set so the in-filter holds each one once.
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        QFilter[] qFilters = {new QFilter("attfileid", "in", attFileBoIds),
                new QFilter("owndate", ">=", cycMinDate),
                new QFilter("owndate", "<=", cycMaxDate)};
        String selectStr = "id,personid.id,perattperiodid.id,attfileid";
        DynamicObject[] baseDys = baseHelper.query(selectStr, qFilters);
        // With no base records no detail row can match, so an empty table is returned before the
        // detail query runs.
        if (baseDys.length<1){
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }
        // Lookup from base id to its row; if an id repeats, the merge function keeps the later
        // row.
        Map<Long, DynamicObject> baseMap = Arrays.stream(baseDys).collect(
                Collectors.toMap(base -> base.getLong("id"), Function.identity(), (key1, key2) -> key2));
        // baseIds keeps every id in query order, duplicates included, and is handed to
        // selectBatchData, which shrinks it as it goes.
        List<Long> baseIds = Arrays.stream(baseDys).map(base -> base.getLong("id")).collect(Collectors.toList());
        log.warn("TieInitializerAttRecordDetailForQuota_version_{}_attitem.size_{}_baseIds_{}", initRequest.getRequest().getVersion(), attItems.size(),baseIds.size());
        // 查询明细
        List<AttRecordDetailSingle> singleList = selectBatchData(baseIds, cycMinDate, cycMaxDate);
        log.warn("TieInitializerAttRecordDetailForQuota_version_{}_singleList_{}", initRequest.getRequest().getVersion(),singleList.size());
        // Two index maps sized by the detail count: person id to own date to item id to value, and
        // attendance file boid to own date to item id to value.
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap = Maps.newHashMapWithExpectedSize(singleList.size());
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMapByBid = Maps.newHashMapWithExpectedSize(singleList.size());
        for (AttRecordDetailSingle detailSingle : singleList) {
            // 构建table分两步，第一步构建单个单元格的数据，这个是一对一关系，比较简单。第二步通过多个单元格构建map
            // 数据不做多重循环，尽量只做单次循环
            // 先构建单个单元格，键为attItemId。基准表和明细表通过key关联
            // 考勤主表Id
            Long baseId = detailSingle.getAttMainId();
            // 考勤项目Id
            Long attItemId = detailSingle.getAttItemId();
            // Detail rows whose base id is not in baseMap are dropped; the base row supplies the
            // file boid, person id and period id, which the detail query does not select.
            DynamicObject baseDy = baseMap.get(baseId);
            if (null != baseDy) {
                Long bid = baseDy.getLong("attfileid");
                Long attPersonId = baseDy.getLong("personid.id");
                LocalDate ownDate = WTCDateUtils.toLocalDate(detailSingle.getOwnDate());
                Map<LocalDate, Map<Long, AttRecordDetailSingle>> dateMap = attRecordDetailTableMap.get(attPersonId);
                Map<LocalDate, Map<Long, AttRecordDetailSingle>> dateByBoIdMap = attRecordDetailTableMapByBid.get(bid);
                // Each level is looked up and replaced by a new map when absent or empty, then put
                // back at the end, so new and existing maps go through the same path.
                if (MapUtils.isEmpty(dateMap)) {
                    dateMap = new HashMap<>(4);
                }
                Map<Long, AttRecordDetailSingle> map = dateMap.get(ownDate);
                if (MapUtils.isEmpty(map)) {
                    map = new HashMap<>(4);
                }
                if (MapUtils.isEmpty(dateByBoIdMap)){
                    dateByBoIdMap = new HashMap<>(4);
                }
                Map<Long, AttRecordDetailSingle> mapByBoId = dateByBoIdMap.get(ownDate);
                if (MapUtils.isEmpty(mapByBoId)) {
                    mapByBoId = new HashMap<>(4);
                }
                // A fresh copy is built so that person id and period id can be set, and the same
                // copy is stored in both indexes. A later row for the same key, date and item
                // overwrites the earlier one: two base records of one person on one day that both
                // hold item X leave only the later value.
                AttRecordDetailSingle single = new AttRecordDetailSingle();
                single.setAttPersonId(attPersonId);
                single.setAttItemId(detailSingle.getAttItemId());
                single.setAttItemFid(detailSingle.getAttItemFid());
                single.setValue(detailSingle.getValue());
                single.setValueSecond(detailSingle.getValueSecond());
                single.setValueLong(detailSingle.getValueLong());
                single.setValueString(detailSingle.getValueString());
                single.setPerAttPeriodId(baseDy.getLong("perattperiodid.id"));
                single.setDateType(detailSingle.getDateType());
                map.put(attItemId, single);
                dateMap.put(ownDate, map);
                mapByBoId.put(attItemId, single);
                dateByBoIdMap.put(ownDate, mapByBoId);

                attRecordDetailTableMap.put(attPersonId, dateMap);
                attRecordDetailTableMapByBid.put(bid, dateByBoIdMap);
            }
        }
        return new AttRecordDetailTable(attRecordDetailTableMap, attRecordDetailTableMapByBid);
    }

    /**
     * 查询详细记录信息
     *
     * @param baseIds 基础表ID
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return 考勤记录明细列表
     */
    private List<AttRecordDetailSingle> getDetails(List<Long> baseIds, Date startDate, Date endDate) {
        // Queries one batch: details whose base id is in the batch, whose own date lies in the
        // window with both ends inclusive, and whose item is in attItems; query time and
        // conversion time are logged separately.
        List<AttRecordDetailSingle> details = Lists.newArrayListWithExpectedSize(baseIds.size() * 4);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        QFilter[] qFilters = new QFilter[] {new QFilter("attmain.id", "in", baseIds),
                new QFilter("owndate", ">=", startDate), new QFilter("owndate", "<=", endDate),
					new QFilter("attitemid", "in", attItems)};
		long start = System.currentTimeMillis();
		DynamicObject[] dynamicObjects = detailHelper.query(String.join(",", SELECTS), qFilters);
		long end = System.currentTimeMillis();
		log.warn("TieInitCycleSetForQuota_init_version{}＿queryTime{}", initRequest.getRequest().getVersion(),
				end - start);
		for (DynamicObject dyn : dynamicObjects) {
			details.add(rowToSingle(dyn));
		}
		long buildEnd = System.currentTimeMillis();
		log.warn("TieInitCycleSetForQuota_init_version{}＿buildTime{}", initRequest.getRequest().getVersion(),
				buildEnd - end);
		return details;
	}

    /**
     * Copies the base id, own date and item version id that doInit needs for the join; attPersonId
     * and perAttPeriodId stay unset here and are filled from the base row.
     */
    private AttRecordDetailSingle rowToSingle(DynamicObject dyn) {
        AttRecordDetailSingle single = new AttRecordDetailSingle();
        single.setAttMainId(dyn.getLong("attmain.id"));
        single.setAttItemId(dyn.getLong("attitemid.id"));
        single.setOwnDate(dyn.getDate("owndate"));
        single.setAttItemFid(dyn.getLong("attitemvid.id"));
        single.setValue(dyn.getBigDecimal("value"));
        single.setValueSecond(dyn.getBigDecimal("valuesecond"));
        single.setValueLong(dyn.getBigDecimal("valuelong"));
        single.setValueString(dyn.getString("valuestring"));
        single.setDateType(dyn.getString("attitemvid.datatype"));
        return single;
    }

    /**
     * Splits dataList into chunks of QUERY_MAX and runs getDetails per chunk. The count is a
     * ceiling division: 1,000,000 ids give 2 full chunks plus a remainder, so three queries of
     * 450,000, 450,000 and 100,000 ids. Each chunk except the last is cut from the front of
     * dataList, so the caller's list ends up holding only the last chunk. An empty list gives zero
     * queries and an empty result.
     */
    public List<AttRecordDetailSingle> selectBatchData(List<Long> dataList, Date startDate, Date endDate ){
        Integer size = dataList.size();
        //要分多次处理的次数
        int batchCount = size / QUERY_MAX;
        if(size % QUERY_MAX != 0) batchCount += 1;
        List<AttRecordDetailSingle> details = Lists.newArrayListWithExpectedSize(dataList.size() * 4);
        for(int i = 0; i < batchCount; i++) {
            //取得按QUERY_MAX分段之后的数据
            List<Long> copyList = Lists.newArrayListWithExpectedSize(QUERY_MAX);
            // By this point only the remainder is left, so the whole list is copied; when size is
            // an exact multiple of QUERY_MAX this is a full chunk.
            if(i == batchCount -1) {
                //最后一次
                copyList.addAll(dataList.subList(0, dataList.size()));
            } else {
                // The chunk is copied before clearing, because clearing the subList view removes
                // those elements from dataList itself.
                copyList.addAll(dataList.subList(0, QUERY_MAX));
                dataList.subList(0, QUERY_MAX).clear();
            }
            //执行需要的操作
            details.addAll(getDetails(copyList, startDate, endDate));
        }
        return details;
    }

}
