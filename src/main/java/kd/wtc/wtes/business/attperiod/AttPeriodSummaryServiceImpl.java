/*
 * Builds attendance-period total records from the summary records that the callback event's
 * SummaryDataProvider supplies. sumBatch hands off to saveAttTotal, which gathers person ids from
 * the requests and passes the provider's records to groupAndTransToDy. That method sums each
 * period-and-item pair and keeps the highest item version's record for that pair. For each pair it
 * makes one detail object, and it makes one main object per person period on first use. Both
 * collections are returned in an AttPeriodSpliteModel, or null when no main object was built.
 */
package kd.wtc.wtes.business.attperiod;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttPeriodSummaryServiceImpl implements AttPeriodSummaryService {

    private static final Log LOGGER = LogFactory.getLog(AttPeriodSummaryServiceImpl.class);
    private static final String VALUELONG = "valuelong";
    private static final String STR_VERSION = "versionid";
    /**
     * Joins the person-period id and the item id into one grouping key, e.g. "P1" and "I9" give
     * "P1&&I9"; splitting on it gives "P1" back as the first part.
     */
    private static final String APPEND = "&&";





    /**
     *  保存考勤期间合计
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attPeriodTable, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {

        // Delegates to saveAttTotal with the same event, version, table and requests.
        return saveAttTotal(callbackEvent, version, attPeriodTable, attPeriodSummaryRequestList);
    }



    /**
     * 保存考勤期间合计
     */
    private AttPeriodSpliteModel saveAttTotal(TieEngineCallbackEvent callbackEvent, String version,
                                              AttPeriodTable attPeriodTable, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList) {
        AttPeriodSpliteModel attPeriodSpliteModel;
        LOGGER.debug("AttPeriodSummaryServiceImpl_beigin_version_{}", version);
        // 取期间
        Map<Long, List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();
        // This check only logs, and the method goes on.
        if (CollectionUtils.isEmpty(periodMap)) {
            LOGGER.debug("AttPeriodSummaryServiceImpl_not_find_PerattPeroid_version_{}", version);
        }
        List<Long> personIds = Lists.newArrayListWithExpectedSize(periodMap.size());
        Set<String> periodSets = Sets.newHashSetWithExpectedSize(periodMap.size());
        Set<Long> attfileBoids = Sets.newHashSetWithExpectedSize(periodMap.size());
        // Each request adds one person id plus its period ids and file boids; the period ids only
        // reach the warning log below.
        for (AttPeriodSummaryRequest request : attPeriodSummaryRequestList) {
            personIds.add(request.getAttPersonId());
            periodSets.addAll(request.getAttPeriodIds());
            attfileBoids.addAll(request.getAttFileBoId());
        }
        // Drops repeated person ids and keeps first-seen order, e.g. [5, 7, 5] becomes [5, 7].
        personIds = personIds.stream().distinct().collect(Collectors.toList());

        // 取已生成的合计数据
        SummaryDataProvider summaryDataProvider = callbackEvent.getSummaryDataProvider();
        // The records are used as the provider returns them; the person ids only show up in log
        // messages further on.
        List<DynamicObject> recordList = summaryDataProvider.getSumAttRecords();
        attPeriodSpliteModel = groupAndTransToDy(callbackEvent, version, recordList, personIds, attPeriodTable);
        // A null model means groupAndTransToDy built no main record, for example because no
        // period, file or person could be found for any key.
        if(attPeriodSpliteModel==null){
            LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_date_periodSet_{};personIds_{}", periodSets, personIds);
        }
        return attPeriodSpliteModel;
    }

    /**
     * 按考勤期间&考勤项目进行汇总和分组
     */
    private AttPeriodSpliteModel groupAndTransToDy(TieEngineCallbackEvent callbackEvent, String version, List<DynamicObject> recordList, List<Long> personIds, AttPeriodTable attPeriodTable) {
        // 按考勤期间&考勤项目进行汇总
        Map<String, Double> sumMap = recordList
                .stream()
                .collect(Collectors.groupingBy(
                        dy -> dy.getString("attmain.attperattperiodid") + APPEND + dy.getString("attitemid"),
                        Collectors.summingDouble(dy -> dy.getBigDecimal(VALUELONG).doubleValue())
                ));
        // 按考勤期间&考勤项目进行分组，并取版本号最大对应的那组数据
        Map<String, Optional<DynamicObject>> attItemMap = recordList
                .stream()
                .collect(Collectors.groupingBy(
                        dy -> dy.getString("attmain.attperattperiodid") + APPEND + dy.getString("attitemid"),
                        Collectors.maxBy(Comparator.comparingLong(dy -> dy.getLong("attitemvid")))
                ));

        // Files are looked up by each person period's file id.
        Map<Long, AttFile> attFileMap = attPeriodTable.getAttFileMap();
        // <人员期间ID, 期间>
        Map<String, PerAttPeriod> perPeriodMap = getPerAttPeriodMap(attPeriodTable);

        SummaryDataProvider summaryDataProvider = callbackEvent.getSummaryDataProvider();
        AttendPersonData attendPersonData = summaryDataProvider.getPersonData();

        // Maps a person-period id to the id of its generated main record, so that the many item
        // keys of one period share a single main record.
        Map<String, Long> mainPerattperiodIdMap = Maps.newHashMapWithExpectedSize(16);

        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        // One Date is created for the whole batch, so every main record built in this call gets
        // the same createtime.
        Date date = new Date();
        // Each sumMap key is "periodId&&itemId" and its value is the total of the records'
        // valuelong, e.g. two records of 8 and 4 for the same key give 12.0. attItemMap holds the
        // record with the largest attitemvid for the same key. If the period, file or person for a
        // key cannot be found, the key is skipped with a warning and produces no main or detail
        // record.
        for (Map.Entry<String, Double> entry : sumMap.entrySet()) {
            // 取期间id
            String perPeriodId = entry.getKey().split(APPEND)[0];
            // The first part of the key is the person-period id used by perPeriodMap.
            PerAttPeriod perAttPeriod = perPeriodMap.get(perPeriodId);
            if (perAttPeriod == null) {
                LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_perAttPeriod_{}", perPeriodId);
                continue;
            }
            // 考勤档案
            AttFile attFile = attFileMap.get(perAttPeriod.getFileId());
            if (attFile == null) {
                LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_attFileId={},attFileMap={}", perAttPeriod.getFileId(), attFileMap);
                continue;
            }
            // 取档案失效日期与期间结束日中较小的值
            LocalDate endDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate().getTime() <= attFile.getBsled().getTime() ?
                    perAttPeriod.getPerAttEndDate() : attFile.getBsled());
            // 获取人员
            AttendPersonModel personModel = attendPersonData.getByBidAndDate(perAttPeriod.getPersonId(), endDate);
            // The person is resolved at endDate, the earlier of the period end and the file's
            // bsled. For example, with a period ending on day 31 and bsled on day 20, day 20 is
            // used; if the two are equal, the period end is used.
            if (personModel == null) {
                LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_personModel_personId={},endDate={}", perAttPeriod.getPersonId(), endDate);
                continue;
            }

            // <人员期间ID : 主表ID>，每个人员期间只生成一次主表数据
            mainPerattperiodIdMap.computeIfAbsent(perPeriodId, ob -> {
                // 管理范围
                CmpEmp cmpEmp = personModel.getCmpEmpByDate(endDate);
                // 取[直属行政组织]
                Map<String, Object> affiliateAdminOrg = attPeriodTable.getAffiliateAdminOrg(attFile.getAffiliateAdminOrg().getBoid(), endDate);
                // Uses the current request user as the reckoner for the main record.
                Object reckoner = RequestContext.get().getCurrUserId();

                // 获取考勤对象合计的数据包
                DynamicObject baseAttTotalDy = getBaseAttTotalData(version, perAttPeriod, personModel, cmpEmp, attFile, affiliateAdminOrg, reckoner, date);
                // The main record is added only inside computeIfAbsent, so it is added once per
                // person period, on the first key that reaches this point.
                mainDynamicObjects.add(baseAttTotalDy);
                // The id comes from DB.genLongId in getBaseAttTotalData, so details can point at
                // the main record before anything is saved.
                return baseAttTotalDy.getLong("id");
            });

            // 按合计主表ID生成明细数据
            DynamicObject deatilAttTotalDy = getDeatilAttTotalData(mainPerattperiodIdMap.get(perPeriodId), entry, perAttPeriod, attItemMap);
            // A detail is added only after its main id exists in the map, so each detail links to
            // a main record in mainDynamicObjects.
            detailDynamicObjects.add(deatilAttTotalDy);
        }
        // When no main record was made, no detail was made either, because details are only added
        // after a main id is resolved.
        if(mainDynamicObjects.isEmpty()){
            LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_data_version={},personIds={},recordList.size={}", version, personIds, recordList.size());
            return null;
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);

    }


    /**
     * Flattens the person-to-periods map into a map keyed by person-period id; if the same id
     * occurs twice, the later period overwrites the earlier one.
     */
    public Map<String, PerAttPeriod> getPerAttPeriodMap(AttPeriodTable attPeriodTable) {
        Map<Long, List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();
        Map<String, PerAttPeriod> perPeriodMap = Maps.newHashMapWithExpectedSize(periodMap.size());
        for (Map.Entry<Long, List<PerAttPeriod>> entry : periodMap.entrySet()) {
            for (PerAttPeriod perAttPeriod : entry.getValue()) {
                perPeriodMap.put(perAttPeriod.getId(), perAttPeriod);
            }
        }
        return perPeriodMap;
    }


    /**
     * 获取考勤对象合计的数据包
     */
    public DynamicObject getBaseAttTotalData(String version, PerAttPeriod perAttPeriod, AttendPersonModel personModel,
                                             CmpEmp cmpEmp, AttFile attFile, Map<String, Object> affiliateAdminOrg,
                                             Object reckoner, Date date) {

        // 先封装主表 考勤对象合计的数据包
        DynamicObject resDyn = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtctd_atttotalbase"));
        // Stamps the main record with the batch version passed down from sumBatch.
        resDyn.set(STR_VERSION, version);
        // The id is generated up front so that getDeatilAttTotalData can set attmain to it.
        resDyn.set("id", DB.genLongId("wtctd_atttotalbase"));
        // 考勤人员基础ID
        resDyn.set("personid", perAttPeriod.getPersonId());
        // 人员期间Id
        resDyn.set("attperattperiodid", perAttPeriod.getId());
        // 人员期间PK
        resDyn.set("attperattperiodpk", perAttPeriod.getPrimaryId());
        // [考勤期间]
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
        // 管理范围
        resDyn.set("managescopevid", cmpEmp == null ? 0L : cmpEmp.getId());
        // Looks through every list of position relations and takes the first relation whose bid
        // matches the boid of the file's position relation. When none matches, the company,
        // department, position and job fields are left unset.
        Map<Long, List<EmpPosOrgRel>> empPosOrgRelMap = personModel.getEmpPosOrgRelMap();
        Optional<EmpPosOrgRel> optional = empPosOrgRelMap.values().stream().map(empPosOrgRels ->
                empPosOrgRels.stream().filter(empPosOrg ->
                        empPosOrg.getBid() == attFile.getEmpPosOrgRel().getBoid()).findFirst().orElse(null))
                .filter(Objects::nonNull)
                .findFirst();
        // 任职经历转换
        if (optional.isPresent()) {
            EmpPosOrgRel empPosOrgRel = optional.get();
            // [任职经历-公司]
            resDyn.set("companyvid", empPosOrgRel.getCompanyModel() == null ? 0L : empPosOrgRel.getCompanyModel().getId());
            // [任职经历-行政组织]
            resDyn.set("departmentvid", empPosOrgRel.getAdminOrgModel() == null ? 0L : empPosOrgRel.getAdminOrgModel().getId());
            // [任职经历-岗位]
            resDyn.set("positionvid", empPosOrgRel.getPositionModel() == null ? 0L : empPosOrgRel.getPositionModel().getId());
            // [任职经历-职位]
            resDyn.set("jobvid", empPosOrgRel.getJobModel() == null ? 0L : empPosOrgRel.getJobModel().getId());
        }
        // [考勤组织]
        resDyn.set("orgid", attFile.getOrg().getBoid());
        // 清算人-取当前登录人
        resDyn.set("reckoner", reckoner);
        // 直属行政组织
        resDyn.set("affiliateadminorgvid", null == affiliateAdminOrg ? 0 : affiliateAdminOrg.get("id"));
        // 清算时间
        resDyn.set("createtime", date);
        // 开始日期&结束日期
        resDyn.set("perperiodbegindate", perAttPeriod.getPerAttBeginDate());
        // The stored begin and end dates are the period's own; the earlier date computed by the
        // caller is used only to look up the person, scope and organization.
        resDyn.set("perperiodenddate", perAttPeriod.getPerAttEndDate());
        // 考勤档案BOID&VID
        resDyn.set("attfileid", attFile.getBoid());
        // Stores both the file's boid and its vid, so the record points to the file and to its
        // exact version.
        resDyn.set("attfilevid", attFile.getVid());
        return resDyn;
    }

    /**
     * 获取考勤对象合计明细的数据包
     */
    private DynamicObject getDeatilAttTotalData(Object attMainId, Map.Entry<String, Double> entry, PerAttPeriod perAttPeriod, Map<String, Optional<DynamicObject>> attItemMap) {
        // The detail's own id is not set here; only its link to the main record, its value and its
        // item fields are filled.
        DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
        // 合计主表ID
        resDyn.set("attmain", attMainId);
        // 数值
        resDyn.set(VALUELONG, entry.getValue());
        // 考勤期间
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
        // sumMap and attItemMap are built from the same record list with the same key, so every
        // key taken from sumMap has an entry here that holds the highest-attitemvid record.
        Optional<DynamicObject> optional = attItemMap.get(entry.getKey());
        DynamicObject attItem = optional.isPresent() ? optional.get() : null;
        if (attItem != null) {
            // 项目类型
            resDyn.set("attitemtype", attItem.get("attitemtype"));
            // 合计项目
            resDyn.set("attitemid", attItem.getLong("attitemid"));
            // 考勤项目版本ID
            resDyn.set("attitemvid", attItem.getLong("attitemvid"));
        }
        // Item type, item id and item version all come from that one highest-version record, while
        // the value is the sum across every version.
        return resDyn;
    }

}
