/*
 * Builds, for a quota calculation request, the per-person attendance-file intervals that may be
 * calculated and those that must be excluded. check loads all file versions of the requested
 * persons for the period without permission checks and merges the versions of each file into one
 * interval clipped to the period. It then sorts each interval into the include or exclude list by
 * stop status, by a separate permission-checked query and by files locked by other running quota
 * tasks. The two lists and the exclusion message are instance state filled by check and read
 * through the QuotaRangeChecker getters, so setQuotaRequest must be called first.
 */
package kd.wtc.wtes.business.quota.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.task.concurrencyctrl.TaskConcurrencyCtrlHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.engine.QuotaRangeChecker;
import kd.wtc.wtes.common.util.Assert;

import org.apache.commons.collections.CollectionUtils;

/**
 * 根据已有业务来构建可计算人员区间
 *
 */
public class QuotaRangerBuilder implements QuotaRangeChecker {

    private static final Log LOGGER = LogFactory.getLog(QuotaRangerBuilder.class);


    //定额核算请求
    private QuotaRequest quotaRequest;

    //排除人员信息
    private String excludeMessage;
    /**
     * Persons with at least one calculable file interval; created anew on each check call and
     * returned as is by getAttSubjects.
     */
    private List<AttPersonRange> attSubjectList;

    /**
     * Persons with rejected file intervals, each interval carrying its reason in its message.
     */
    private List<AttPersonRange> attExcludeSubjectList;


    public QuotaRangerBuilder() {
    }


    /**
     * Must run before check; a null request fails the assertion.
     */
    public void setQuotaRequest(QuotaRequest quotaRequest) {
        Assert.nonNull(quotaRequest, "quotaRequest");
        this.quotaRequest = quotaRequest;
    }


    /**
     * 区间校验
     * 1. 复用已有代码进行考勤档案的组装处理
     * 2. 根据复用后的结果构建可计算人员集合，此处也包含了接口所传入考勤档案的集合
     *
     */
    public void check() {
        //不变参数
        List<Long> attPersonIds = quotaRequest.getAttPersonIds();
        List<Long> attFileBoIds = quotaRequest.getAttFileBoids();
        LOGGER.debug("attFileBoIds {}",attFileBoIds);
        // A null request start selects the query overload that takes only the end date, and it is
        // passed on as null to the later steps.
        Date startDate = null != quotaRequest.getStartDate() ? WTCDateUtils.toDate(quotaRequest.getStartDate()) : null;
        Date endDate = null != quotaRequest.getEndDate() ? WTCDateUtils.toDate(quotaRequest.getEndDate()) : null;

        // Permissions are checked later in dealCalPersonNew against a second, permission-checked
        // query, so files the user may not calculate end up in the exclude list instead of
        // disappearing here.
        List<DynamicObject> list = null == startDate ? WTCAttFileService.queryAttFilesWithOutAuthCheck(attPersonIds, endDate)
                : WTCAttFileService.queryAttFilesWithOutAuthCheck(attPersonIds, startDate, endDate);

        // Both lists are reset on each call; when no files are found they stay empty and the
        // message below is set.
        this.attSubjectList = new ArrayList<>();
        this.attExcludeSubjectList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {

            Map<Long, AttPersonRange> exsitedPersonMap = dealExistedMapNew(list, startDate,endDate);

            Map<Long, Long> fileBoIdToPersonIdMap = Maps.newHashMapWithExpectedSize(list.size());
            Map<Long, Set<Long>> personToFileBoMap = Maps.newHashMapWithExpectedSize(list.size());

            // dealRelationMap runs its own unchecked query bounded only by the end date, so these
            // lookups do not depend on the start of the period.
            dealRelationMap(fileBoIdToPersonIdMap, personToFileBoMap, endDate);

            // With no grouped person, every requested file boid with a known person is reported as
            // excluded.
            if (exsitedPersonMap.isEmpty()) {
                dealExculePerson(fileBoIdToPersonIdMap);
            } else {
                dealCalPersonNew(exsitedPersonMap, personToFileBoMap, startDate, endDate);
            }
        }

        // The message is set only when no person is calculable; otherwise it keeps its earlier
        // value, which is null on the first call.
        if (attSubjectList.isEmpty()) {
            this.excludeMessage = ResManager.loadKDString("定额核算时间范围内档案均无权限或被其他操作人核算中。",
                    "QuotaRangerBuilder_1", "wtc-wtes-business");
        }
    }

    /**
     * Permission-checked file query bounded by the end date only, with organization-level
     * authorization on; dealCalPersonNew uses the version ids it returns as the set of files the
     * user may calculate.
     */
    private static List<DynamicObject> qtQueryAttFiles(Collection<Long> attPersonIds,Date enddate) {
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        // 封装入参对象
        param.setAppId("wtte");
        param.setFormId("wtte_qttietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(true); // 进行组织级权限控制
        param.setAttStatus(null);

        param.setAttPersonSetIds(new HashSet<>(attPersonIds));
        param.setEndDate(enddate);


        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
    }

    /**
     * Same permission-checked query with a start date and the attendance-calculation property set;
     * the result is copied into a DynamicObjectCollection.
     */
    private static List<DynamicObject> qtQueryAttFiles(Collection<Long> attPersonIds, Date startDate, Date endDate) {
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        // 封装入参对象
        param.setAppId("wtte");
        param.setFormId("wtte_qttietaskdetail");
        param.setPermField("attfile");
        param.setOrgAuthCheck(true); // 进行组织级权限控制
        param.setProperties(AttFileQueryParam.attCalProperties);
        param.setStartDate(startDate);
        param.setEndDate(endDate);
        param.setAttPersonSetIds(new HashSet<>(attPersonIds));
        param.setAttStatus(null);

        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(attFiles);
        return dynamicObjectCollection;
    }

    @Override
    public String getExcludeMessage() {
        return this.excludeMessage;
    }

    /**
     * Returns the live list filled by the last check call, or null if check has not run yet.
     */
    @Override
    public List<AttPersonRange> getAttSubjects() {
        return this.attSubjectList;
    }

    @Override
    public List<AttPersonRange> getAttExcludeSubject() {
        return this.attExcludeSubjectList;
    }


    /**
     * Walks the requested file boids, looks up each boid's person and gathers them into one
     * invalid AttPersonRange per person with the no-permission-or-not-effective message. Boids
     * with no known person are skipped, and a range's base boid ends up as the last requested boid
     * of that person.
     */
    private void dealExculePerson(Map<Long, Long> fileBoIdToPersonIdMap) {
        // 构建排除人员集合
        Map<Long, AttPersonRange> excludeExistedPersonMap = Maps.newHashMapWithExpectedSize(fileBoIdToPersonIdMap.size());
        for (Long attfileBoid : quotaRequest.getAttFileBoids()) {
            Long attPersonId = fileBoIdToPersonIdMap.get(attfileBoid);
            if (null == attPersonId) {
                continue;
            }
            AttPersonRange attPersonRange = excludeExistedPersonMap.get(attPersonId);
            if (null != attPersonRange) {
                attPersonRange.getAttFileBoIdList().add(attfileBoid);
            } else {
                attPersonRange = new AttPersonRange();
                attPersonRange.setPersonId(attPersonId);
                Set<Long> attFileBoIdList = new HashSet<>(10);
                attFileBoIdList.add(attfileBoid);
                attPersonRange.setAttFileBoIdList(attFileBoIdList);
                attPersonRange.setLegal(Boolean.FALSE);

                attPersonRange.setMessage(ResManager.loadKDString("定额核算时间范围内【考勤档案】无权限或未生效，请检查【考勤档案】的权限或【定额方案】的生效日期。",
                        "QuotaRangerBuilder_0", "wtc-wtes-business"));

            }
            attPersonRange.setAttFileBaseBoId(attfileBoid);
            attExcludeSubjectList.add(attPersonRange);
            excludeExistedPersonMap.put(attPersonId, attPersonRange);
        }
    }

    /**
     * Fills both maps in place: each file boid maps to its person, and each person to the set of
     * all its file boids, which dealExculePerson and dealCalPersonNew read afterwards.
     */
    private void dealRelationMap(Map<Long, Long> fileBoIdToPersonIdMap, Map<Long, Set<Long>> personToFileBoMap, Date endDate) {
        List<DynamicObject> toEndlist = WTCAttFileService.queryAttFilesWithOutAuthCheck(quotaRequest.getAttPersonIds(), endDate);
        for (DynamicObject dy : toEndlist) {
            fileBoIdToPersonIdMap.put(dy.getLong("boid"), dy.getLong("attperson.id"));
            Set<Long> fileBoIds = personToFileBoMap.get(dy.getLong("attperson.id"));
            if (fileBoIds == null) {
                fileBoIds = new HashSet<>(16);
            }
            fileBoIds.add(dy.getLong("boid"));
            personToFileBoMap.put(dy.getLong("attperson.id"), fileBoIds);
        }
    }

    /**
     * Collapses the file versions of each person into one AttFileInfo per file boid and one
     * AttPersonRange per person. Versions are sorted by effective start (bsed) before grouping, so
     * each person's list and each boid's list stay in ascending start order. A file whose version
     * is stopped or has no attendance tag is marked invalid.
     */
    private Map<Long, AttPersonRange> dealExistedMapNew(List<DynamicObject> list, Date startDate, Date endDate) {
        Map<Long, AttPersonRange> existedPersonMap = Maps.newHashMapWithExpectedSize(16);
        // 构建可用人员集合
        //根据人员分组
        Map<Long, List<DynamicObject>> attPersonGroupByMap =
                list.stream().sorted(Comparator.comparing(item -> item.getDate("bsed")))
                        .collect(Collectors.groupingBy(dy -> dy.getLong("attperson.id")));

        for (Map.Entry<Long, List<DynamicObject>> attPersonEntry : attPersonGroupByMap.entrySet()) {
            Long personId = attPersonEntry.getKey();
            List<DynamicObject> fileBoList = attPersonEntry.getValue();

            // boAndNextBo links each boid to the boid whose earliest version starts next, and the
            // last one to null. Example: versions A from Jan 1, B from Mar 1 and A from May 1 give
            // boList [A, B], so A maps to B and B maps to null.
            List<Long> boList = fileBoList.stream().map(item -> item.getLong("boid")).distinct().collect(Collectors.toList());
            Map<Long, Long> boAndNextBo = Maps.newHashMapWithExpectedSize(16);
            for(int i = 0;i < boList.size(); i++){
                if(i < boList.size() - 1){
                    boAndNextBo.put(boList.get(i), boList.get(i+1));
                }else{
                    boAndNextBo.put(boList.get(i), null);
                }
            }

            AttPersonRange range = new AttPersonRange();
            range.setPersonId(personId);
            List<AttFileInfo> attFileInfoList = Lists.newArrayListWithExpectedSize(10);

            Map<Long, List<DynamicObject>> fileBoGroupByMap =
                    fileBoList.stream().collect(Collectors.groupingBy(item -> item.getLong("boid")));
            Set<Long> fileBoIdSet = Sets.newHashSetWithExpectedSize(16);
            //获取同一bo下 最小开始时间 最大结束时间
            for (Map.Entry<Long, List<DynamicObject>> entry : fileBoGroupByMap.entrySet()) {
                List<DynamicObject> fileVidList = entry.getValue();
                // The earliest version fixes the start as the later of its bsed and the request
                // start; the end is the earlier of bsled and the request end, so a non-null end
                // date is required once files exist.
                DynamicObject fileDy = fileVidList.get(0);
                //构建区间
                AttFileInfo attFileInfo = new AttFileInfo();
                attFileInfo.setPersonId(personId);
                attFileInfo.setAttFileBaseBoId(fileDy.getLong("boid"));
                attFileInfo.setAttFileBaseId(fileDy.getLong("id"));
                attFileInfo.setStartDate(null == startDate || fileDy.getDate("bsed").after(startDate) ? fileDy.getDate("bsed") : startDate);
                attFileInfo.setEndDate(fileDy.getDate("bsled").before(endDate) ? fileDy.getDate("bsled") : endDate);
                boolean attFileStopFlag = HRObjectUtils.isEmpty(fileDy.get("atttag")) || AttStatusEnum.ATT_STOP.getCode().equals(fileDy.getString("atttag.attendstatus"));
                if(attFileStopFlag){
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内【考勤档案】已停止考勤。", "QuotaRangerBuilder_2", "wtc-wtes-business"));
                }
                // Later versions never move the start. A stopped version ends the scan unused when
                // it is the last one or when the next file starts on or before it; otherwise it
                // marks the whole interval invalid and is still applied. Example: v1 active
                // Jan–Mar and v2 stopped Apr–Dec as the last version give a valid interval ending
                // at v1's end, or at the request end if that is earlier.
                for (int i = 1; i < fileVidList.size(); i++) {
                    DynamicObject dy = fileVidList.get(i);
                    attFileStopFlag = HRObjectUtils.isEmpty(dy.get("atttag")) || AttStatusEnum.ATT_STOP.getCode().equals(dy.getString("atttag.attendstatus"));
                    if(attFileStopFlag){
                        if(needToExclude(dy.getLong("boid"), dy.getDate("bsed"), fileBoGroupByMap, boAndNextBo) || i == fileVidList.size() - 1){
                            break;
                        }else{
                            attFileInfo.setLegal(Boolean.FALSE);
                            attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内【考勤档案】已停止考勤。", "QuotaRangerBuilder_2", "wtc-wtes-business"));
                        }

                    }

                    // Only a version starting after the interval start replaces the version id and
                    // end, so the id later checked for permission belongs to the latest such
                    // version.
                    Date effStartDate = dy.getDate("bsed");
                    if (effStartDate.after(attFileInfo.getStartDate())) {
                        attFileInfo.setAttFileBaseId(dy.getLong("id"));
                        attFileInfo.setEndDate(dy.getDate("bsled").before(endDate) ? dy.getDate("bsled") : endDate);
                    }
                }

                fileBoIdSet.add(fileDy.getLong("boid"));
                attFileInfoList.add(attFileInfo);
            }
            range.setAttFileBoIdList(fileBoIdSet);
            //根据开始时间排序
            attFileInfoList.sort(Comparator.comparing(AttFileInfo::getStartDate));
            range.setAttFileInfoList(attFileInfoList);
            existedPersonMap.put(personId, range);
        }
        return existedPersonMap;
    }

    /**
     * Returns true when the file following currentFileBoId in boAndNextBo has an earliest version
     * starting on or before currentFileStartDate. Returns false when there is no next file or it
     * has no versions.
     */
    private boolean needToExclude(Long currentFileBoId, Date currentFileStartDate, Map<Long, List<DynamicObject>> fileBoGroupByMap, Map<Long, Long> boAndNextBo) {
        Long nextFileBoId = boAndNextBo.get(currentFileBoId);
        if(nextFileBoId == null){
            return false;
        }
        List<DynamicObject> dynamicObjectList = fileBoGroupByMap.get(nextFileBoId);
        if(CollectionUtils.isEmpty(dynamicObjectList)){
            return false;
        }
        Date startDate = dynamicObjectList.get(0).getDate("bsed");
        return currentFileStartDate.compareTo(startDate) >= 0;
    }

    /**
     * Splits each person's intervals into an include subject and an exclude subject and appends
     * each non-empty one to its list. A person can therefore appear in both lists, each subject
     * spanning the earliest start and latest end of its own intervals.
     */
    private void dealCalPersonNew(Map<Long, AttPersonRange> exsitedPersonMap, Map<Long, Set<Long>> personToFileBoMap, Date startDate, Date endDate) {

        List<Long> attPersonIds = quotaRequest.getAttPersonIds();
        List<Long> attFileBoIds = quotaRequest.getAttFileBoids();

        //并发控制：获取正在运行定额核算的档案bo，与本次核算档案有交集的，交集档案核算失败
        Set<Long> concurrencyExcludeBoIdSet = TaskConcurrencyCtrlHelper.getInstance().getRunningKeyList(TaskCategoryEnum.QT_TIE.getCode(), attFileBoIds, quotaRequest.getTaskId(), quotaRequest.getSubTaskId());

        List<DynamicObject> haveAuthList = HRObjectUtils.isEmpty(startDate) ? qtQueryAttFiles(attPersonIds,endDate) : qtQueryAttFiles(attPersonIds,startDate,endDate);
        // The set holds version ids (id), not boids, because each AttFileInfo carries the id of
        // the version chosen in dealExistedMapNew.
        Set<Long> authCheckSet = haveAuthList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        for (Map.Entry<Long, AttPersonRange> entry : exsitedPersonMap.entrySet()) {
            AttPersonRange value = entry.getValue();

            List<AttFileInfo> excludeFileList = Lists.newArrayListWithExpectedSize(10);
            List<AttFileInfo> includeFileList = Lists.newArrayListWithExpectedSize(10);
            AttPersonRange excludeSubject = new AttPersonRange();
            AttPersonRange includeSubject = new AttPersonRange();

            Iterator<AttFileInfo> iterator = entry.getValue().getAttFileInfoList().iterator();
            List<Long> attFileBoIdList = value.getAttFileInfoList().stream().map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toList());
            // When none of this person's grouped files is among the requested boids, each
            // requested boid that personToFileBoMap links to the person is reported as an invalid
            // interval spanning the whole request period.
            if(attFileBoIds.stream().noneMatch(attFileBoIdList::contains)){
                Set<Long>  personSet = personToFileBoMap.get(value.getPersonId());
                attFileBoIds.forEach(item -> {
                            if (personSet.contains(item)) {
                                AttFileInfo attFileInfo = new AttFileInfo();
                                attFileInfo.setPersonId(value.getPersonId());
                                attFileInfo.setLegal(Boolean.FALSE);

                                attFileInfo.setMessage(ResManager.loadKDString("定额核算时间范围内【考勤档案】无权限或未生效，请检查【考勤档案】的权限或【定额方案】的生效日期。", "QuotaRangerBuilder_0", "wtc-wtes-business"));

                                attFileInfo.setAttFileBaseBoId(item);
                                attFileInfo.setStartDate(startDate);
                                attFileInfo.setEndDate(endDate);
                                excludeFileList.add(attFileInfo);
                            }
                        });


            }

            // The checks run in a fixed order and the first failing one decides the message:
            // already invalid from dealExistedMapNew, then no permission on the chosen version,
            // then locked by another running quota task. Only intervals passing all three are
            // included.
            while (iterator.hasNext()) {
                AttFileInfo attFileInfo = iterator.next();
                if (!attFileInfo.getLegal()) {
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                if (!authCheckSet.contains(attFileInfo.getAttFileBaseId())) {
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("无该档案权限，无法核算，请联系系统管理员设置权限。", "AttCalTaskUtils_0", "wtc-wtes-business"));
                    excludeFileList.add(attFileInfo);
                    continue;
                }
                if (concurrencyExcludeBoIdSet.contains(attFileInfo.getAttFileBaseBoId())) {
                    attFileInfo.setLegal(Boolean.FALSE);

                    attFileInfo.setMessage(ResManager.loadKDString("该考勤档案正在被其他操作人核算，请稍后重试。", "QuotaRangerBuilder_3", "wtc-wtes-business"));

                    excludeFileList.add(attFileInfo);
                    continue;
                }
                includeFileList.add(attFileInfo);
            }

            if (CollectionUtils.isNotEmpty(includeFileList)) {
                Tuple<Date, Date> minStartAndMaxEndDate = getMinStartAndMaxEndDate(includeFileList);
                includeSubject.setPersonId(value.getPersonId());
                includeSubject.setAttFileInfoList(includeFileList);
                includeSubject.setStartDate(minStartAndMaxEndDate.getKey());
                includeSubject.setEndDate(minStartAndMaxEndDate.getValue());
                attSubjectList.add(includeSubject);
            }

            if (CollectionUtils.isNotEmpty(excludeFileList)) {
                Tuple<Date, Date> minStartAndMaxEndDate = getMinStartAndMaxEndDate(excludeFileList);
                excludeSubject.setAttFileInfoList(excludeFileList);
                excludeSubject.setPersonId(value.getPersonId());
                excludeSubject.setStartDate(minStartAndMaxEndDate.getKey());
                excludeSubject.setEndDate(minStartAndMaxEndDate.getValue());
                attExcludeSubjectList.add(excludeSubject);
            }
        }

    }

    /**
     * Returns the earliest start and the latest end among the intervals, or a pair of nulls for an
     * empty list. Example: Feb 1–Mar 31 and Jan 15–Feb 28 give (Jan 15, Mar 31).
     */
    private Tuple<Date,Date> getMinStartAndMaxEndDate(List<AttFileInfo> attFileInfoList) {
        if (CollectionUtils.isEmpty(attFileInfoList)) {
            return new Tuple<>(null,null);
        }
        List<Date> startDateList = attFileInfoList.stream().map(AttFileInfo::getStartDate).sorted(Date::compareTo).collect(Collectors.toList());
        Date minStartDate = startDateList.get(0);
        List<Date> endDateList = attFileInfoList.stream().map(AttFileInfo::getEndDate).sorted(Comparator.comparing(Date::getTime).reversed()).collect(Collectors.toList());
        Date maxEndDate = endDateList.get(0);

        return new Tuple<>(minStartDate,maxEndDate);
    }

}
