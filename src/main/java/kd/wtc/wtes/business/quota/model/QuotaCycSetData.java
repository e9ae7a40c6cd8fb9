/*
 * Works out the quota cycles for each attendance person range in a quota init request, per
 * requested quota type, and keys each result by an id joined to the quota type id. The caller
 * builds it with of, which takes the request's start and end dates. Then getCycSetDataNew works
 * per attendance file, plus the files just before and after each range, while getCycSetData works
 * per person at the range end date. Both walk scheme, rule and calculation rules, compute cycles
 * with CircleCalHelper up to the request end date, and trim them from the request start date in
 * initCycles. A failure in cycle computation is stored as an error entry rather than thrown.
 */
package kd.wtc.wtes.business.quota.model;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.util.duringcycle.CircleCalHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.util.RefDateUtils;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * <p>定额周期信息. </p>
 **/
public class QuotaCycSetData {

    private static final Log LOGGER = WTCLogFactory.getLog(QuotaCycSetData.class);

    /**
     * Separator between the two ids in a map key; getPersonId and getQtTypeId split on it, and the
     * decimal text of a Long never contains it.
     */
    private static String KEY_APPEND = "_";

    private InitParam initRequest;
    /**
     * Request end date; cycles are computed up to this date for every file, not up to that file's
     * own end date.
     */
    private LocalDate endDate;
    /**
     * Request start date; initCycles uses it to decide which leading cycles to drop.
     */
    private LocalDate startDate;
    /**
     * Cycle set objects by id, looked up with a generation config's cycle set id; a missing id
     * gives null, which is handed on to CircleCalHelper.
     */
    private Map<Long, DynamicObject> cycleMap;
    /**
     * Cycle date set objects by id; each one's cycrefdate.id decides which reference date
     * getRefDateMap asks for.
     */
    private Map<Long, DynamicObject> cycleDateMap;

    /**
     * Stores the request and both maps as given and reads both dates from the request, so the
     * request must carry them before this call.
     */
    public static QuotaCycSetData of(InitParam initRequest, Map<Long, DynamicObject> cycleMap, Map<Long, DynamicObject> cycleDateMap) {
        QuotaCycSetData quotaCycSetData = new QuotaCycSetData();
        quotaCycSetData.initRequest = initRequest;
        quotaCycSetData.startDate = initRequest.getStartDate();
        quotaCycSetData.endDate = initRequest.getEndDate();
        quotaCycSetData.cycleMap = cycleMap;
        quotaCycSetData.cycleDateMap = cycleDateMap;
        return quotaCycSetData;
    }

    /**
     * 处理周期信息
     */
    public Map<String, QuotaCycInfo> getCycSetDataNew() {
        // Union of the dynamic and regular quota type ids; rule entries whose quota type is
        // outside this set are skipped, and ids in both lists count once.
        Set<Long> qtTypeIds = Sets.newHashSetWithExpectedSize(16);
        List<Long> dyQtTypeIds = ((QuotaRequest)initRequest.getRequest()).getDyQtTypeIds();
        qtTypeIds.addAll(dyQtTypeIds);
        List<Long> regQtTypeIds = ((QuotaRequest)initRequest.getRequest()).getRegQtTypeIds();
        qtTypeIds.addAll(regQtTypeIds);

        // Both objects must already be in the init params under these keys, and the casts require
        // these exact types; the request itself must be a QuotaInitParamRequest.
        AttFileCabinet attFileCabinet = (AttFileCabinet)initRequest.getInitParams().get("ATT_FILE");
        AttendPersonData attendPersonData = (AttendPersonData)initRequest.getInitParams().get("ATT_PERINFO");

        List<AttPersonRange> attPersonRangeList = ((QuotaInitParamRequest)initRequest).getAttSubjects();
        Map<String, QuotaCycInfo> maps = Maps.newHashMapWithExpectedSize(attPersonRangeList.size());
        for (AttPersonRange attPersonRange : attPersonRangeList) {
            for (AttFileInfo fileInfo : attPersonRange.getAttFileInfoList()) {
                processCycSetData(attFileCabinet, attendPersonData, fileInfo, qtTypeIds, maps);
            }
            // Index 0 and the last index are read, so each range needs at least one file info, or
            // this throws.
            AttFileInfo attFileInfo = attPersonRange.getAttFileInfoList().get(0);
            // The day before the first file info starts; the file in force that day, if any, is
            // treated as the range's previous file.
            LocalDate preFileBoEndDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(attFileInfo.getStartDate(), -1));
            // Processes that previous file too, so its quota cycles appear in the map under its
            // own file BO id, and records it on the range.
            setNextOrPreAttFileInfo(attFileCabinet, attendPersonData, attPersonRange, attFileInfo, preFileBoEndDate, qtTypeIds, maps, true);

            AttFileInfo lastAttFileInfo = attPersonRange.getAttFileInfoList().get(attPersonRange.getAttFileInfoList().size() - 1);
            // The day after the last file info ends; the file in force then, if any, becomes the
            // range's next file and is processed the same way.
            LocalDate nextFileBoStartDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(lastAttFileInfo.getEndDate(), 1));
            setNextOrPreAttFileInfo(attFileCabinet, attendPersonData, attPersonRange, lastAttFileInfo, nextFileBoStartDate, qtTypeIds, maps, false);
        }
        return maps;
    }

    /**
     * Looks up the person's file in force on date and, if one exists, builds a new file info from
     * it with the person, file BO id, start and end. It processes that file like the range's own
     * files and stores it on the range as previous or next, depending on isPre. When no file
     * covers the date, nothing is added and the range is left unchanged.
     */
    private void setNextOrPreAttFileInfo(AttFileCabinet attFileCabinet, AttendPersonData attendPersonData, AttPersonRange attPersonRange, AttFileInfo attFileInfo,
                                         LocalDate date, Set<Long> qtTypeIds, Map<String, QuotaCycInfo> maps, boolean isPre) {
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attFileInfo.getPersonId(), date);
        if (attFileModel != null) {
            AttFileInfo newAttFileInfo = new AttFileInfo();
            newAttFileInfo.setPersonId(attFileInfo.getPersonId());
            newAttFileInfo.setAttFileBaseBoId(attFileModel.getBid());
            newAttFileInfo.setStartDate(attFileModel.getStartDateTime());
            newAttFileInfo.setEndDate(attFileModel.getEndDateTime());
            processCycSetData(attFileCabinet, attendPersonData, newAttFileInfo, qtTypeIds, maps);
            if (isPre) {
                attPersonRange.setPreAttFileInfo(newAttFileInfo);
            } else {
                attPersonRange.setNextAttFileInfo(newAttFileInfo);
            }
        }
    }

    /**
     * Resolves, at the file's end date, the attendance person, the file model, its quota scheme
     * and the quota rule, and returns without any entry if one is missing. For each calculation
     * rule that has a generation config with a requested quota type, it puts one QuotaCycInfo
     * under fileBoId_qtTypeId. A later put with the same key replaces the earlier one.
     */
    private void processCycSetData(AttFileCabinet attFileCabinet, AttendPersonData attendPersonData, AttFileInfo fileInfo, Set<Long> qtTypeIds, Map<String, QuotaCycInfo> maps) {
        Long attPersonId = fileInfo.getPersonId();
        Long fileBoId = fileInfo.getAttFileBaseBoId();
        LocalDate endDate = WTCDateUtils.toLocalDate(fileInfo.getEndDate());
        AttendPersonModel attendPersonModel = attendPersonData.getByBidAndDate(attPersonId, endDate);
        if (null == attendPersonModel) {
            return;
        }
        // The file model is fetched again by person and end date instead of being built from
        // fileInfo, so the scheme comes from whichever file covers that date.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, endDate);
        if (null == attFileModel) {
            return;
        }

        QTScheme qtScheme = attFileModel.getAttQtPackage(endDate);
        if (null == qtScheme) {
            return;
        }

        // 判断是否使用规则引擎
        QTRule qtRule = qtScheme.isRuleEngine() ? getQTRuleByEngine(qtScheme, attPersonId, endDate, initRequest) : qtScheme.getQtRule().getVersionByDate(endDate);
        if (null == qtRule) {
            return;
        }
        for (QTCalRule qtCalRule : qtRule.getQtRules()) {
            TimeSeqAvailableBo<QTGenConfig> qtGenConfigTimeSeqAvailableBo = qtCalRule.getGenConfig();
            if (null == qtGenConfigTimeSeqAvailableBo) {
                continue;
            }
            // Versions are picked at the file end date; the use config stays null when the
            // calculation rule has none.
            QTGenConfig qtGenConfig = qtGenConfigTimeSeqAvailableBo.getVersionByDate(endDate);
            TimeSeqAvailableBo<QTUseConfig> qtUseConfigTimeSeqAvailableBo = qtCalRule.getUseConfig();
            QTUseConfig qtUseConfig = null;
            if (null != qtUseConfigTimeSeqAvailableBo) {
                qtUseConfig = qtUseConfigTimeSeqAvailableBo.getVersionByDate(endDate);
            }

            QTType qtType = qtGenConfig.getQtType();
            if (!qtTypeIds.contains(qtType.getId())) {
                continue;
            }
            Long cycSetDate = qtGenConfig.getCycDateSet();
            Long cycSet = qtGenConfig.getCycSet();
            DynamicObject cycSetDy = cycleMap.get(cycSet);
            DynamicObject cycSetDateDy = cycleDateMap.get(cycSetDate);
            List<QTGenConfigEntry> qtGenConfigEntries = qtGenConfig.getQtGenConfigEntries();
            // Without entries both items stay 0; with several entries, only the first entry's
            // items are used.
            long enjoyAttItem = 0;
            long usableAttItem = 0;
            if (WTCCollections.isNotEmpty(qtGenConfigEntries)) {
                QTGenConfigEntry configEntry = qtGenConfigEntries.get(0);
                enjoyAttItem = configEntry.getEnjoyAttItem();
                usableAttItem = configEntry.getUsableAttItem();
            }
            try {
                // 初始化参考日期依赖
                Map<Long, Date> refDateMap = getRefDateMap(attendPersonModel, cycSetDateDy, attPersonId, attFileModel, endDate, initRequest.getInitParams());
                // 计算截至结束日期的周期
                List<CircleRestVo> cycles = CircleCalHelper.getCircle(cycSetDy, cycSetDateDy, refDateMap, WTCDateUtils.toDate(this.endDate));
                List<CircleRestVo> restVos = initCycles(cycles, attPersonId);
                maps.put(getMapKey(fileBoId, qtType.getId()), new QuotaCycInfo(restVos, enjoyAttItem, usableAttItem, qtUseConfig));
            } catch (Exception e) {
                // Any failure while resolving reference dates or computing cycles is kept as an
                // entry holding just the exception message, so other quota types and files are
                // still processed.
                maps.put(getMapKey(fileBoId, qtType.getId()), new QuotaCycInfo(e.getMessage()));
            }
        }
    }

    /**
     * 处理周期信息
     */
    public Map<String, QuotaCycInfo> getCycSetData() {
        // Evaluates each range once at its own end date and keys results by person id, with no
        // per-file pass and no previous or next files; the lookups, skips and error handling
        // otherwise match processCycSetData.
        Set<Long> qtTypeIds = Sets.newHashSetWithExpectedSize(16);
        List<Long> dyQtTypeIds = ((QuotaRequest)initRequest.getRequest()).getDyQtTypeIds();
        qtTypeIds.addAll(dyQtTypeIds);
        List<Long> regQtTypeIds = ((QuotaRequest)initRequest.getRequest()).getRegQtTypeIds();
        qtTypeIds.addAll(regQtTypeIds);

        AttFileCabinet attFileCabinet = (AttFileCabinet)initRequest.getInitParams().get("ATT_FILE");
        AttendPersonData attendPersonData = (AttendPersonData)initRequest.getInitParams().get("ATT_PERINFO");

        List<AttPersonRange> attPersonRangeList = ((QuotaInitParamRequest)initRequest).getAttSubjects();
        Map<String, QuotaCycInfo> maps = Maps.newHashMapWithExpectedSize(attPersonRangeList.size());
        for (AttPersonRange range : attPersonRangeList) {
            Long attPersonId = range.getPersonId();
            LocalDate rangeEndDate = WTCDateUtils.toLocalDate(range.getEndDate());
            AttendPersonModel attendPersonModel = attendPersonData.getByBidAndDate(attPersonId, rangeEndDate);
            if (null == attendPersonModel) {
                continue;
            }
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, rangeEndDate);
            if (null == attFileModel) {
                continue;
            }

            QTScheme qtScheme = attFileModel.getAttQtPackage(rangeEndDate);
            if (null == qtScheme) {
                continue;
            }

            // 判断是否使用规则引擎
            QTRule qtRule;
            if (qtScheme.isRuleEngine()) {
                qtRule = getQTRuleByEngine(qtScheme, attPersonId, rangeEndDate, initRequest);
            } else {
                qtRule = qtScheme.getQtRule().getVersionByDate(rangeEndDate);
            }
            if (null == qtRule) {
                continue;
            }
            for (QTCalRule qtCalRule : qtRule.getQtRules()) {
                TimeSeqAvailableBo<QTGenConfig> qtGenConfigTimeSeqAvailableBo = qtCalRule.getGenConfig();
                if (null == qtGenConfigTimeSeqAvailableBo) {
                    continue;
                }
                QTGenConfig qtGenConfig = qtGenConfigTimeSeqAvailableBo.getVersionByDate(rangeEndDate);
                TimeSeqAvailableBo<QTUseConfig> qtUseConfigTimeSeqAvailableBo = qtCalRule.getUseConfig();
                QTUseConfig qtUseConfig = null;
                if (null != qtUseConfigTimeSeqAvailableBo) {
                    qtUseConfig = qtUseConfigTimeSeqAvailableBo.getVersionByDate(rangeEndDate);
                }

                QTType qtType = qtGenConfig.getQtType();
                if (!qtTypeIds.contains(qtType.getId())) {
                    continue;
                }
                Long cycSetDate = qtGenConfig.getCycDateSet();
                Long cycSet = qtGenConfig.getCycSet();
                DynamicObject cycSetDy = cycleMap.get(cycSet);
                DynamicObject cycSetDateDy = cycleDateMap.get(cycSetDate);
                List<QTGenConfigEntry> qtGenConfigEntries = qtGenConfig.getQtGenConfigEntries();
                long enjoyAttItem = 0;
                long usableAttItem = 0;
                if (WTCCollections.isNotEmpty(qtGenConfigEntries)) {
                    QTGenConfigEntry configEntry = qtGenConfigEntries.get(0);
                    enjoyAttItem = configEntry.getEnjoyAttItem();
                    usableAttItem = configEntry.getUsableAttItem();
                }
                try {
                    // 初始化参考日期依赖
                    Map<Long, Date> refDateMap = getRefDateMap(attendPersonModel, cycSetDateDy, attPersonId, attFileModel, rangeEndDate, initRequest.getInitParams());
                    // 计算截至结束日期的周期
                    List<CircleRestVo> cycles = CircleCalHelper.getCircle(cycSetDy, cycSetDateDy, refDateMap, WTCDateUtils.toDate(this.endDate));
                    List<CircleRestVo> restVos = initCycles(cycles, attPersonId);
                    // Keys here start with the person id, so getPersonId returns a real person id
                    // for this map, whereas for getCycSetDataNew keys it returns a file BO id.
                    maps.put(getMapKey(attPersonId, qtType.getId()), new QuotaCycInfo(restVos, enjoyAttItem, usableAttItem, qtUseConfig));
                } catch (Exception e) {
                    maps.put(getMapKey(attPersonId, qtType.getId()), new QuotaCycInfo(e.getMessage()));
                }
            }
        }
        return maps;
    }

    // 参考日期依赖信息
    private Map<Long, Date> getRefDateMap(AttendPersonModel attendPersonModel, DynamicObject cycSetDateDy, Long attPersonId, AttFileModel attFileModel, LocalDate baseDate, Map<String, Object> initParams) {
        // No reference date is requested unless the cycle date set exists and its cycrefdate.id is
        // non-zero; then only that id is requested, and RefDateUtils resolves the dates at
        // baseDate.
        List<Long> expectRefDateIdList = new ArrayList<>(0);
        if (cycSetDateDy != null){
            long refDateId = cycSetDateDy.getLong("cycrefdate.id");
            expectRefDateIdList = refDateId != 0L ? Collections.singletonList(refDateId): expectRefDateIdList;
        }
        return RefDateUtils.getRefDateMap(attendPersonModel, attFileModel, attPersonId, expectRefDateIdList, baseDate, initParams);
    }

    /**
     * Scans from index 1 while the cycle before the index ends before the start date, then steps
     * back one and returns everything from there on, so cycles that ended before the start are
     * dropped. For example, with cycles for January, February and March and a start in mid-March,
     * January and February end before the start, so the index ends at 2 and only March is
     * returned. With one cycle the loop never runs and the whole list comes back; if every cycle
     * ends before the start, only the last one remains.
     */
    private List<CircleRestVo> initCycles(List<CircleRestVo> cycles, Long attPersonId) {
        if (cycles.isEmpty()) {
            LOGGER.debug("考勤人{}期间循环信息为空", attPersonId);
            return Collections.emptyList();
        }
        // 找到开始日期所在周期的下标
        long floorSecond = getMilliseconds(startDate);
        int floorIdx = 1;
        while (floorIdx < cycles.size() && cycles.get(floorIdx - 1).getEndDate().getTime() < floorSecond) {
            ++floorIdx;
        }
        // 当前周期一定是floorIdx-1
        floorIdx--;
        // 返回从当前周期到最大周期之间的列表
        return new ArrayList<>(cycles.subList(floorIdx, cycles.size()));
    }

    /**
     * Epoch milliseconds of the date as converted by WTCDateUtils.toDate, compared against cycle
     * end times in initCycles.
     */
    private long getMilliseconds(LocalDate date) {
        return WTCDateUtils.toDate(date).getTime();
    }

    /**
     * Joins the two ids with the separator, e.g. 1001 and 7 give 1001_7; a null id turns into the
     * text null, which the parse methods below then fail on.
     */
    public static String getMapKey(Long personId, Long quTypeId) {
        return personId + KEY_APPEND + quTypeId;
    }

    /**
     * Returns the first key segment, whatever id the key was built from; non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    public static long getPersonId(String key) {
        return Long.parseLong(key.split(KEY_APPEND)[0]);
    }

    /**
     * Second key segment, e.g. 1001_7 gives 7; a key without the separator throws
     * ArrayIndexOutOfBoundsException.
     */
    public static long getQtTypeId(String key) {
        return Long.parseLong(key.split(KEY_APPEND)[1]);
    }

    /**
     * Asks the rule engine which quota rule applies to this person for the scheme at chainDate.
     * Returns null when no result carries the quota rule tag or when none of the tagged rules has
     * a version at that date. Throws KDBizException when more than one versioned rule remains.
     */
    private QTRule getQTRuleByEngine(QTScheme qtScheme, long personId, LocalDate chainDate, InitParam initRequest){
        // 获取定额策略
        // 初始化规则引擎参数
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.qt.getSceneNumber(), RuleEngineEnum.qt.getBizApp(), qtScheme.getId(), personId, chainDate, initRequest.getInitParams());
        // 获取规则引擎返回结果
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, null);
        LOGGER.debug("定额初始化匹配的规则引擎结果{}", policyResults);
        // 通过规则引擎结果获取规则唯一标记  identification
        String qtRuleTag = "wtp_qtrule";
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, qtRuleTag);
        // Rule metadata must be in the init params under RULE_ENGINE; each tagged id is resolved
        // there and cast to a versioned rule.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData)initRequest.getInitParams().get("RULE_ENGINE");
        if (CollectionUtils.isEmpty(ids)) {
            LOGGER.debug("qtrule is empty");
            return null;
        }
        // Ids without a version at chainDate are dropped before counting, so two tagged ids with
        // only one in force still yield that rule.
        List<QTRule> qtRules = ids.stream().map(id -> (QTRule)ruleEngineMetaData.getBizRuleById(id).getVersionByDate(chainDate))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(qtRules)) {
            LOGGER.debug("qtrulepackage is empty");
            return null;
        }

        if (qtRules.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("定额方案里的规则引擎只能配置一个规则返回", "QuotaCycSetData_0", "wtc-wtes-business", new Object[0]));
        }

        return qtRules.get(0);
    }
}
