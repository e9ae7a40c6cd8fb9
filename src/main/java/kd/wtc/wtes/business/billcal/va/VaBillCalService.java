/*
 * Works out how much leave time each leave bill entry uses. It submits attendance accounting
 * requests, then turns each day's vacation results back into day and hour amounts per entry and
 * per date. The incremental path takes one bill, splits its entries into date ranges and submits
 * one request per range. It checks that each range has an attendance file and a leave plan, then
 * merges the per-range bill results by bill id. The batch quota path sends one request for many
 * persons and returns failures alongside results. parseResults reads caches from initParams and
 * spreads each day's attendance result across vacation time buckets, accumulating into a map that
 * callers pass in and get back.
 */
package kd.wtc.wtes.business.billcal.va;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.bill.BillAccountingDaily;
import kd.wtc.wtes.business.bill.BillAccountingRequest;
import kd.wtc.wtes.business.bill.BillAccountingResult;
import kd.wtc.wtes.business.bill.BillAccountingService;
import kd.wtc.wtes.business.billcal.BillAccountingResParser;
import kd.wtc.wtes.business.billcal.IBillCalService;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.lang.WtesBizException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * description: 休假单据核算服务
 */
@SingletonBean
public class VaBillCalService implements IBillCalService<BillApply>, BillAccountingResParser {

    private static final Log LOG = LogFactory.getLog(VaBillCalService.class);

    /** 休假服务 */
    private final HRBaseServiceHelper vaApplyServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");

    /** 核算调用服务 */
    private final BillAccountingService billAccountingService = WTCAppContextHelper.getBean(BillAccountingService.class);
    /** 范围匹配服务 */
    private final IAttfileLimitScopeService attfileLimitScopeService = WTCAppContextHelper.getBean(
        AttfileLimitScopeServiceImpl.class);

    /** 休假默认阶段编码 */
    private static final String DEFAULT_PHASE = AccountStageTypeEnum.VA_1030_S.getPhaseCode();

    /** 计算精度 */
    private static final int SACLE = 6;

    /** 单据增量计算 - 关注属性
     * 单据编码，父单据ID，考勤档案版本ID，考勤档案BOID，人员ID，分录单位，分录开始时间，分录结束时间
     * */
    private static final String PROPS =
        String.join(",", "billno", "parentid", "attfilebasef7.id", "attfile.id", "personid.id", "entryunit", "entrystartdate",
            "entryenddate");

    /**
     * 单据增量计算（计算所有分录）
     *
     * @param billApply 单据信息
     * @return 单据信息
     */
    @Override
    public List<BillApply> calBillAugmentation(BillApply billApply) throws WtesBizException {
        // Entries are sorted by start date, then grouped into date ranges. Each range gets its own
        // accounting request that carries only this bill's id. Each result is validated and folded
        // into billApplies, so the returned list holds each bill id at most once across all
        // ranges.
        LOG.debug("单据增量计算调用开始：,billNo={}, billApply:{}", billApply.getBillNo(), billApply);
        List<BillApplyEntry> entryEntities = billApply.getEntryEntities();
        // A bill without entries is returned as it is, in a one-element list, and no accounting is
        // called.
        if (CollectionUtils.isEmpty(entryEntities)) {
            LOG.info("传入单据无分录，不需调用核算处理.");
            return Lists.newArrayList(billApply);
        }
        // 分录按照开始时间排序
        List<BillApplyEntry> sortedEntities = entryEntities.stream()
            .sorted(Comparator.comparing(BillApplyEntry::getStartDate))
            .collect(Collectors.toList());
        String traceId = RequestContext.get().getTraceId();
        // Collects results across all date ranges, keyed by bill id; mergeBillApplyList fills it
        // on every pass of the loop.
        Map<Long, BillApply> billApplies = new HashMap<>(10);
        List<Tuple<LocalDate, LocalDate>> datePairs = generateTimePair(sortedEntities);
        // A value of 0 means no tie plan is configured, and generateRequest then asks
        // generatePlanId for one.
        long defaultTiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();
        for (Tuple<LocalDate, LocalDate> tuple : datePairs) {
            // 设置请求参数
            BillAccountingRequest req = generateRequest(billApply.getAttFileBoId(), billApply.getPersonId(),
                tuple.getKey(), tuple.getValue(), defaultTiePlanId, Lists.newArrayList(billApply.getId()));
            // The version is the bill number followed by the current epoch milliseconds, so
            // submissions made in different milliseconds carry different versions.
            req.setVersion(billApply.getBillNo() + new Date().getTime());
            // Overrides the test flag that generateRequest always sets to true; the batch path
            // keeps it true.
            req.setTest(false);
            // 调用核算服务
            BillAccountingResult submitRes = billAccountingService.submit(req);
            LOG.info("调用单据核算服务完成。traceId:{}", traceId);
            // Any error for any file stops the whole call. The exception message is the entry for
            // this bill's attendance file BO id, and ranges already merged are discarded along
            // with the local map.
            if (!submitRes.getErrorMsgMap().isEmpty()) {
                LOG.warn("调用单据核算链异常，异常信息：{}", submitRes.getErrorMsgMap());
                throw new WtesBizException(submitRes.getErrorMsgMap().get(billApply.getAttFileBoId()));
            }
            // 校验核算结果
            analyseResultPlan(billApply, submitRes, tuple);
            try {
                // 根据日报核算结果解析，生成单据结果
                Map<Long, BillApply> billApplyMap = submitRes.getBillApplyResMap();
                // Only result bills with a non-empty nonZeroDeductRuleVidList are kept; see
                // mergeBillApplyList.
                mergeBillApplyList(billApplies, billApplyMap);
            } catch (Exception exception) {
                // 核算结果解析异常，请联系管理员。
                String errorMsg = ResManager.loadKDString("核算结果解析异常，请联系管理员。", "VaBillCalService_01", "wtc-wtes-business", new Object[0]);
                LOG.warn("核算结果解析异常，异常信息：", exception);
                // Any parse or merge failure, such as a duplicate key in a toMap, reaches the
                // caller only as this localized message; the original exception is only logged.
                throw new WtesBizException(errorMsg);
            }
        }
        LOG.info("单据增量计算调用结束。");
        // The order follows the HashMap of bill ids, not the entry or date order.
        return Lists.newArrayList(billApplies.values());
    }

    /**
     * 定额核算（批量计算所有分录）
     *
     * @param quotaCal 定额核算请求
     * @return 定额计算结果
     */
    @Override
    public BillCalResult<BillApply> calBillDeductionBatch(QuotaCalBatchReq quotaCal) {
        // Builds one request that covers every attendance file in quotaCal's person map over a
        // single date range, and submits it together with quotaCal.
        String traceId = RequestContext.get().getTraceId();
        LOG.info("【batch】定额核算调用计算开始：{}， traceId:{}", quotaCal, traceId);
        // 调用核算
        BillAccountingRequest req = generateRequest(quotaCal.getPersonInfos(), quotaCal.getStartDate(), quotaCal.getEndDate(), quotaCal.getTiePlanId(),
            quotaCal.getBillIds());
        // The request keeps the test flag set to true by generateRequest.
        BillAccountingResult submitRes = billAccountingService.submit(req, quotaCal);
        // 单据结果数据
        LOG.info("【batch】定额核算调用计算完成：traceId={}", traceId);
        // Unlike calBillAugmentation, failed files are only logged here and nothing is thrown, so
        // the calculation continues for the other files.
        if (LOG.isInfoEnabled() && MapUtils.isNotEmpty(submitRes.getErrorMsgMap())) {
            LOG.info("【batch】调用单据核算链存在异常单据，异常档案BO信息：{}", submitRes.getErrorMsgMap());
        }
        Map<Long, BillApply> billApplyResMap = submitRes.getBillApplyResMap();
        BillCalResult<BillApply> billCalReuslt = new BillCalResult<>();
        // Callers must read both parts: the failed files map with its messages and the list of
        // computed bills, which comes from the values of the result map.
        billCalReuslt.setFailAttFileMap(submitRes.getErrorMsgMap()).setCalcBillApplies(Lists.newArrayList(billApplyResMap.values()));
        return billCalReuslt;
    }

    /**
     * Uses the phase code of the stage enum mapped from the pre-data VA stage, and falls back to
     * DEFAULT_PHASE when no enum matches.
     */
    public String getAccountStage() {
        AccountStageTypeEnum accountStageTypeEnum = AccountStageTypeEnum.from(PreDataAccountStageType.PD_1030_S);
        String accountStage = DEFAULT_PHASE;
        if (accountStageTypeEnum != null) {
            accountStage = accountStageTypeEnum.getPhaseCode();
        }
        LOG.debug("休假阶段编码：{}", accountStage);
        return accountStage;
    }

    /***
     * 分录按照元素的时间生成时间段
     * @param sortedEntities：休假单分录信息（按开始时间排序）
     */
    private List<Tuple<LocalDate, LocalDate>> generateTimePair(List<BillApplyEntry> sortedEntities) {
        // 获取休假单日报核算间隔 天 配置
        int defaultInterval = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtes.billcal.billIntervalDay", 0);
        // The gap in days comes from a system parameter, default 0. Example with gap 0 and entries
        // Jan1–Jan3, Jan3–Jan4, Jan10–Jan10 gives two pairs: (Jan1, Jan5) and (Jan10, Jan10).
        LocalDate prevEnd = null;
        List<Tuple<LocalDate, LocalDate>> dates = new ArrayList<>(10);
        for (BillApplyEntry billApplyEntry : sortedEntities) {
            LocalDate startLocalDate = WTCDateUtils.toLocalDate(billApplyEntry.getStartDate());
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(billApplyEntry.getEndDate());
            // A new pair opens only when the previous end plus the gap falls strictly before this
            // start. With gap 0, an entry that starts on the previous end day is merged.
            if (prevEnd == null || prevEnd.plusDays(defaultInterval).isBefore(startLocalDate)) {
                Tuple<LocalDate, LocalDate> tuple = Tuple.of(startLocalDate, endLocalDate);
                dates.add(tuple);
                // prevEnd is the end of the last pair, so later entries are compared against the
                // pair's end as merging extends it.
                prevEnd = endLocalDate;
            } else {
                // Merging moves the last pair's end to this entry's end plus one day, unless the
                // pair already ends later. In the example above, Jan4 becomes Jan5, while a freshly
                // opened pair keeps the entry end unchanged.
                Tuple<LocalDate, LocalDate> dateDateTuple = dates.get(dates.size() - 1);
                LocalDate mergedEnd = WTCDateUtils.toLocalDate(billApplyEntry.getEndDate()).plusDays(1);
                prevEnd = mergedEnd.isAfter(dateDateTuple.getValue()) ? mergedEnd : dateDateTuple.getValue();
                dates.set(dates.size() - 1, Tuple.of(dateDateTuple.getKey(), prevEnd));
            }
        }
        return dates;
    }

    /**
     * 构造核算请求入参
     *
     * @param attFileBoId 考勤档案BOId
     * @param attPersonId 人员Id
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 核算请求入参 {@link BillAccountingRequest}
     */
    private BillAccountingRequest generateRequest(Long attFileBoId, Long attPersonId, LocalDate startDate, LocalDate endDate,
        long tiePlanId, List<Long> billIds) {
        // Builds a request for a single subject: one attendance file BO id and person over
        // [startDate, endDate], limited to billIds.
        BillAccountingRequest billAccountingRequest = new BillAccountingRequest();
        billAccountingRequest.setAttPersonIds(Lists.newArrayList(attPersonId));
        // A tie plan id of 0 means none is set, so generatePlanId supplies one; any other value is
        // used as given.
        if (0L == tiePlanId) {
            billAccountingRequest.setPlanId(generatePlanId());
        } else {
            billAccountingRequest.setPlanId(tiePlanId);
        }
        billAccountingRequest.setStartDate(startDate);
        billAccountingRequest.setEndDate(endDate);
        billAccountingRequest.setBillIds(billIds);

        AttPlainSubject subject = new AttPlainSubject();
        subject.setAttFileBoid(attFileBoId);
        subject.setAttPersonId(attPersonId);
        List<AttPlainSubject> subjects = Lists.newArrayList(subject);
        billAccountingRequest.setAttPlainSubject(subjects);

        billAccountingRequest.setSubTaskDispatchedTime(LocalDateTime.now());
        // Always sets test to true here; calBillAugmentation resets it to false after the call.
        billAccountingRequest.setTest(true);
        return billAccountingRequest;
    }

    /**
     * 构造批量核算请求入参
     *
     * @param attfileInfos 档案信息 - 考勤档案BOID 对 人员ID映射
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param tiePlanId 方案ID
     * @param billIds 单据ID
     * @return 核算请求入参
     */
    private BillAccountingRequest generateRequest(Map<Long, Long> attfileInfos, LocalDate startDate, LocalDate endDate, long tiePlanId,
        List<Long> billIds) {
        // The person list is taken from the map values, duplicates included, and one subject is
        // added for each map entry, pairing the file BO id key with its person id.
        BillAccountingRequest billAccountingRequest = new BillAccountingRequest();
        billAccountingRequest.setAttPersonIds(Lists.newArrayList(attfileInfos.values()));
        if (0L == tiePlanId) {
            billAccountingRequest.setPlanId(generatePlanId());
        } else {
            billAccountingRequest.setPlanId(tiePlanId);
        }
        billAccountingRequest.setBillIds(billIds);
        billAccountingRequest.setStartDate(startDate);
        billAccountingRequest.setEndDate(endDate);

        List<AttPlainSubject> subjects = new ArrayList<>(10);
        attfileInfos.forEach((attFileBoId, attPersonId) -> {
            AttPlainSubject subject = new AttPlainSubject();
            subject.setAttFileBoid(attFileBoId);
            subject.setAttPersonId(attPersonId);
            subjects.add(subject);
        });
        billAccountingRequest.setAttPlainSubject(subjects);

        billAccountingRequest.setSubTaskDispatchedTime(LocalDateTime.now());
        billAccountingRequest.setTest(true);
        return billAccountingRequest;
    }

    /**
     * 从规则引擎结果中获取规则ID
     *
     * @param policyResults 规则引擎方案计算结果
     * @return 规则ID
     */
    private List<Long> getRuleIds(List<PolicyResult> policyResults) {
        // For each policy result, rule ids come from the match results of every matched rule. When
        // no rule matched, they come from the policy's default results instead. The order of the
        // ids follows the policy and rule order, which getVaRuleEntryMap relies on.
        List<Long> ruleIds = Lists.newLinkedList();
        for (PolicyResult policyResult : policyResults) {
            // This fallback uses the "rule" value of the default results when the policy matched
            // no rule.
            if (policyResult.getRuleResults().isEmpty()) {
                Object obj = policyResult.getDefaultResults().get("rule");
                parseResultObj(obj, ruleIds);
                continue;
            }
            for (RuleResult ruleResult : policyResult.getRuleResults()) {
                Object obj = ruleResult.getMatchResults().get("rule");
                parseResultObj(obj, ruleIds);
            }
        }
        return ruleIds;
    }

    /**
     * 解析规则引擎计算结果
     *
     * @param obj 规则引擎计算结果
     * @param ids 存放规则ID
     */
    private void parseResultObj(Object obj, List<Long> ids) {
        // Accepts a single object, a collection or an array of DynamicObject and adds each "id". A
        // null value or any other type adds nothing.
        if (obj instanceof DynamicObject) {
            ids.add(((DynamicObject)obj).getLong("id"));
        } else if (obj instanceof DynamicObjectCollection) {
            ids.addAll(((DynamicObjectCollection)obj).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        } else if (obj instanceof DynamicObject[]) {
            ids.addAll(Arrays.stream((DynamicObject[])obj).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
    }

    /**
     * 获取对应日期的算入规则条目。
     *
     * @param attFileModel 考勤档案
     * @param chainDate 日期
     * @param limitScopeMap 范围限定映射表
     * @param initParams 初始化参数
     * @return 当前日期对应的规则，按休假类型ID映射
     */
    protected Map<Long, VaCalculateRule> getVaRuleEntryMap(final AttFileModel attFileModel, LocalDate chainDate,
        Map<Long, AttfileLimitScope> limitScopeMap, Map<String, Object> initParams) {

        // Resolves the leave rule version valid on chainDate. It first uses the version in the
        // file's leave package and then falls back to the rule engine. The rule's calculate
        // entries are kept only if they match the file's limit scope, and are then keyed by leave
        // type id.
        Map<Long, VaCalculateRule> ruleMap = new HashMap<>(16);
        // 从考勤档案获取休假方案包
        if (attFileModel == null) {
            // An empty map means groupDataNodes later drops every time bucket, so no result is
            // produced for that day.
            return ruleMap;
        }
        VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
        if (attVaPackage == null) {
            return ruleMap;
        }
        VaRulePackage vaRule = null;
        TimeSeqBo<VaRulePackage> vaRuleTimeBo = attVaPackage.getVaRule();
        if (vaRuleTimeBo != null) {
            // Takes the rule version in effect on chainDate; it stays null if no version covers
            // the date.
            vaRule = vaRuleTimeBo.getVersionByDate(chainDate);
        }
        if (vaRule == null) {
            LOG.debug("解析的rule为null,通过规则引擎获取.");
            // 休假规则为空，使用规则引擎获取正确算入设置
            RuleParam ruleParam = new RuleParam(RuleEngineEnum.vp.getSceneNumber(), RuleEngineEnum.vp.getBizApp(), attVaPackage.getId(),
                attFileModel.getAttPersonId(), chainDate, initParams);
            ruleParam.setScenePlanName(RuleEngineEnum.vp.getScenePlanName());
            // The rule engine is called with the vp scene, the package id, the person and the
            // date. The ids it returns are resolved through the RULE_ENGINE metadata, which must
            // be present in initParams.
            List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, null);
            List<Long> ids = getRuleIds(policyResults);
            RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData)initParams.get("RULE_ENGINE");
            // The first id in getRuleIds order whose rule has a version valid on chainDate wins;
            // later ids are ignored.
            Optional<VaRulePackage> optionRule = ids.stream()
                .map(id -> (VaRulePackage)ruleEngineMetaData.getBizRuleById(id).getVersionByDate(chainDate))
                .filter(Objects::nonNull)
                .findFirst();
            if (optionRule.isPresent()) {
                vaRule = optionRule.get();
            }
            if (vaRule == null) {
                // 未找到休假规则，请联系管理员。
                String errorMsg = ResManager.loadKDString("未找到休假规则，请联系管理员。", "VaParamEvaluator_2", "wtc-wtes-business", new Object[0]);
                // Thrown as IllegalArgumentException, not WtesBizException, when neither the
                // package nor the rule engine gives a rule.
                throw new IllegalArgumentException(errorMsg);
            }
        }
        List<VaCalculateRule> vaCalculateRules = Lists.newArrayList();
        if (vaRule != null) {
            vaCalculateRules = vaRule.getVaCalculateRules();
        }
        // The scope is looked up by the attendance file model id. When two kept entries share a
        // leave type id, the first one wins.
        return vaCalculateRules.stream()
            .filter(vaRuleEntry -> attfileLimitScopeService.matchLimit(limitScopeMap.get(attFileModel.getId()), vaRuleEntry.getLimitJson()))
            .collect(Collectors.toMap(VaCalculateRule::getVaTypeId, vaRuleEntry -> vaRuleEntry, (rule1, rule2) -> rule1));
    }

    /**
     * 对数据节点按照规则算入结果分组。
     *
     * @param dataNodes 核算明细结果
     * @param ruleEntryMap 休假规则
     * @return 计算结果ID对应的时间片
     */
    protected Map<Long, List<TimeBucketStd>> groupDataNodes(List<TieDataNodeStd> dataNodes, Map<Long, VaCalculateRule> ruleEntryMap) {
        // Groups vacation time buckets by the result id of the calculate rule for their leave
        // type. The order of buckets within a group follows the input order, which decides which
        // bucket gets the remainder later.
        Map<Long, List<TimeBucketStd>> dataNodeMap = new HashMap<>(16);
        for (TieDataNodeStd dataNodeStd : dataNodes) {
            TimeBucketStd timeBucket = dataNodeStd.castTo(TimeBucketStd.class);
            AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
            // Nodes that did not come from a vacation are skipped and only logged.
            if (!attendanceBillTag.isOnVacation()) {
                LOG.debug("步骤异常，节点不是休假产生{}", attendanceBillTag);
                continue;
            }
            long vaBillTypeId = attendanceBillTag.getVaBillTypeId();
            VaCalculateRule vaCalculateRule = ruleEntryMap.get(vaBillTypeId);
            // Skipping types without a rule guarantees that buildTimebucketResult finds a rule for
            // every grouped bucket, as long as it is given the same map.
            if (vaCalculateRule == null) {
                LOG.info("根据休假类型未获取到休假规则，vaBillTypeId：{}", vaBillTypeId);
                continue;
            }
            // Different leave types whose rules share a result id land in one group and share one
            // daily attendance record.
            List<TimeBucketStd> groupBuckets = dataNodeMap.computeIfAbsent(vaCalculateRule.getResultId(), value -> Lists.newArrayList());
            groupBuckets.add(timeBucket);
        }
        return dataNodeMap;
    }

    /**
     * 构造休假单返回对象（不包含分录）
     *
     * @param id 休假单ID
     * @param billIds 当前处理单据ID列表
     * @param vaApplyBill 当前休假单
     * @return 处理结果 {@link BillApply}
     */
    private BillApply generateBillApply(long id, List<Long> billIds, DynamicObject vaApplyBill) {
        // Builds the bill header only; entries are added later by getBillApplyEntry.
        BillApply bill = new BillApply();
        bill.setId(id);
        // Type 0 marks a bill that was requested in billIds; type 1 marks a bill that shows up in
        // the results without being requested.
        if (billIds.contains(id)) {
            bill.setBillType(0);
        } else {
            bill.setBillType(1);
        }
        bill.setBillNo(vaApplyBill.getString("billno")).setParentId(vaApplyBill.getLong("parentid"))
            .setAttFileVId(vaApplyBill.getLong("attfilebasef7.id"))
            .setAttFileBoId(vaApplyBill.getLong("attfile.id"))
            .setPersonId(vaApplyBill.getLong("personid.id"));
        return bill;
    }

    /**
     * 获取分录结果
     *
     * @param entryId 分录ID
     * @param bill 休假单
     * @param vaApplyBill 休假原始单据
     * @return 分录结果，未找到时为null
     */
    private BillApplyEntry getBillApplyEntry(long entryId, BillApply bill, DynamicObject vaApplyBill) {
        // Returns the bill's existing result entry for entryId. If there is none, it creates one
        // from the raw bill's entry row and appends it to the bill. It returns null when neither
        // exists.
        List<BillApplyEntry> entryEntities = bill.getEntryEntities();
        // Collectors.toMap throws IllegalStateException when two entries share an entry id.
        Map<Long, BillApplyEntry> billEntryIds = entryEntities.stream().collect(Collectors.toMap(BillApplyEntry::getEntryId, bean -> bean));
        BillApplyEntry billApplyEntry = billEntryIds.get(entryId);
        if (billApplyEntry != null) {
            return billApplyEntry;
        }
        Map<Object, DynamicObject> entryDynMap = vaApplyBill.getDynamicObjectCollection("entryentity")
            .stream()
            .collect(Collectors.toMap(DataEntityBase::getPkValue, dyn -> dyn));
        DynamicObject entry = entryDynMap.get(entryId);
        if (entry != null) {
            // A new entry starts with zero days and zero hours, so buildTimebucketResult can add
            // shares to it directly.
            billApplyEntry = new BillApplyEntry().setEntryId(entry.getLong("id"))
                .setVaTimeDay(BigDecimal.ZERO)
                .setVaTimeHour(BigDecimal.ZERO)
                .setEntryUnit(entry.getString("entryunit"))
                .setStartDate(entry.getDate("entrystartdate"))
                .setEndDate(entry.getDate("entryenddate"));

            billApplyEntry.setDisposable(entry.getBoolean("isdisposable"));
            // Appending to the bill's own list means the next lookup for this entry finds it and
            // does not create a second one.
            entryEntities.add(billApplyEntry);
            bill.setEntryEntities(entryEntities);

        }
        return billApplyEntry;
    }

    /**
     * 构造时间片数据在当天时间段的一个结果。
     *
     * @param chainDate 当前核算日期
     * @param attRecordModel
     * @param mapEntry
     * @param ruleEntryMap
     * @param billApplyMap
     * @param billMap
     */
    @SuppressWarnings("java:S3776")
    protected void buildTimebucketResult(List<Long> billIds, LocalDate chainDate, AttRecordModel attRecordModel,
        Map.Entry<Long, List<TimeBucketStd>> mapEntry, Map<Long, VaCalculateRule> ruleEntryMap, Map<Long, BillApply> billApplyMap,
        Map<Long, DynamicObject> billMap) {

        // Spreads one daily attendance record (the result item for resultId) across the time
        // buckets of its group. Each bucket gets a share in proportion to its origin item, and the
        // last bucket takes the rest. Every share is added to the entry totals and to the split
        // for chainDate.
        Long resultId = mapEntry.getKey();
        // 解析了休假的考勤结果
        BigDecimal attRecordSecond = BigDecimal.ZERO;
        BigDecimal attRecordDay = BigDecimal.ZERO;
        // When no record exists for the result id, both totals stay zero, so every share is zero
        // but entries and splits are still created.
        if (attRecordModel != null) {
            attRecordSecond = attRecordModel.getValueSecondDecimal();
            attRecordDay = attRecordModel.getValue();
        }

        BigDecimal usedDay = BigDecimal.ZERO, usedSecond = BigDecimal.ZERO;
        List<TimeBucketStd> timeBucketStds = mapEntry.getValue();
        if (CollectionUtils.isEmpty(timeBucketStds)) {
            LOG.debug("当前时间对解析异常，tuneBucket的entryId:{}", resultId);
            return;
        }

        // The denominators add up, over the buckets of the group, the same instance that sizes
        // each bucket's share below: the first one whose item BO id is its rule's origin id.
        BigDecimal sumSeconds = BigDecimal.ZERO, sumDays = BigDecimal.ZERO;
        for (TimeBucketStd timebucketStd : timeBucketStds) {
            long originId = ruleEntryMap.get(timebucketStd.getAttendanceBillTag().getVaBillTypeId()).getOriginId();
            for (AttItemInstance instance : timebucketStd.getAttItemInstances()) {
                if (instance.getAttItemSpec().getBid() != originId) {
                    continue;
                }
                sumSeconds = sumSeconds.add(instance.getSecondDecimal());
                sumDays = sumDays.add(instance.getDay());
                break;
            }
        }
        for (int index = 0; index < timeBucketStds.size(); index++) {
            TimeBucketStd timebucketStd = timeBucketStds.get(index);
            // 休假原始标签
            AttendanceBillTag attendanceBillTag = timebucketStd.getAttendanceBillTag();
            long vaBillId = attendanceBillTag.getVaBillId();
            long vaEntryId = attendanceBillTag.getVaBillEntryId();
            // This lookup is never null when the caller passes the same map it gave
            // groupDataNodes, because groupDataNodes drops buckets whose type has no rule.
            VaCalculateRule vaCalculateRule = ruleEntryMap.get(attendanceBillTag.getVaBillTypeId());
            long deductionRuleId = vaCalculateRule.getDeductionRuleId();
            // Picks the bucket's instance whose item BO id equals the rule's origin id; that
            // instance's seconds and days size the share.
            Optional<AttItemInstance> attItemInstanceOp = timebucketStd.getAttItemInstances()
                .stream()
                .filter(attItemInstance -> attItemInstance.getAttItemSpec().getBid() == vaCalculateRule.getOriginId())
                .findFirst();
            if (!attItemInstanceOp.isPresent()) {
                LOG.info("根据规则中配置的考勤项目ID未找到计算出的考勤项目，  vaCalculateRule.getOriginId()：{}", vaCalculateRule.getOriginId());
                // A skipped bucket gets no share and adds nothing to the used totals.
                continue;
            }
            AttItemInstance instance = attItemInstanceOp.get();
            BigDecimal seconds = instance.getSecondDecimal();
            BigDecimal days = instance.getDay();
            BigDecimal resultHour, resultDay;

            // 最后一个时间片取剩余值，其余按占比分摊
            if (timeBucketStds.size() - 1 == index) {

                // The last bucket takes the total minus the used amounts, so rounding leftovers
                // end up here. Example: a record of 28800 s and 1 day, with buckets of 10800
                // s/0.375 d and 18000 s/0.625 d. The first gets 3.000000 h and 0.375000 d, and the
                // last gets (28800−10800)/3600 = 5.000000 h and 0.625000 d.
                resultHour = attRecordSecond.subtract(usedSecond).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SACLE, RoundingMode.HALF_UP);
                resultDay = attRecordDay.subtract(usedDay).setScale(SACLE, RoundingMode.HALF_UP);

            } else {
                BigDecimal resultSeconds = BigDecimal.ZERO;
                // With a zero denominator the share stays zero, so there is no division by zero.
                if (sumSeconds.compareTo(BigDecimal.ZERO) != 0) {
                    resultSeconds = attRecordSecond.multiply(seconds).divide(sumSeconds, SACLE, RoundingMode.HALF_UP);
                }
                resultHour = resultSeconds.divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SACLE, RoundingMode.HALF_UP);

                resultDay = BigDecimal.ZERO;
                if (BigDecimal.ZERO.compareTo(sumDays) != 0) {
                    resultDay = attRecordDay.multiply(days).divide(sumDays, SACLE, RoundingMode.HALF_UP);
                }
                // The used totals grow only for buckets before the last one; the last bucket's
                // remainder is computed from them.
                usedDay = usedDay.add(resultDay);
                usedSecond = usedSecond.add(resultSeconds);
            }

            // 休假单
            DynamicObject vaApplyBill = billMap.get(vaBillId);
            // The bill result is created the first time one of its buckets is seen. The raw bill
            // comes from billMap by the tag's bill id.
            BillApply bill = billApplyMap.computeIfAbsent(vaBillId, value -> generateBillApply(vaBillId, billIds, vaApplyBill));
            BillApplyEntry billApplyEntry = getBillApplyEntry(vaEntryId, bill, vaApplyBill);
            if (billApplyEntry != null) {
                // Shares add to the entry's running totals, which build up across buckets and
                // across daily calls.
                BigDecimal vaTimeDay = resultDay.add(billApplyEntry.getVaTimeDay());
                BigDecimal vaTimeHour = resultHour.add(billApplyEntry.getVaTimeHour());
                // The deduction rule id is overwritten each time, so the last bucket's rule is
                // what remains.
                billApplyEntry.setVaTimeDay(vaTimeDay).setVaTimeHour(vaTimeHour).setDeductionRuleId(deductionRuleId);
                List<BillEntryDateSplit> splitList = billApplyEntry.getSplitList();
                // Splits are keyed by date, and a duplicate date in the list makes toMap throw.
                Map<Date, BillEntryDateSplit> splitMap = splitList.stream()
                    .collect(Collectors.toMap(BillEntryDateSplit::getDate, split -> split));
                // Adds to the existing split for chainDate, or appends a new one, so each date
                // appears at most once per entry.
                BillEntryDateSplit currentSplit = splitMap.get(WTCDateUtils.toDate(chainDate));
                if (currentSplit != null) {
                    currentSplit.setVaTimeDay(currentSplit.getVaTimeDay().add(resultDay));
                    currentSplit.setVaTimeHour(currentSplit.getVaTimeHour().add(resultHour));

                } else {
                    BillEntryDateSplit splitResult = new BillEntryDateSplit(vaEntryId, WTCDateUtils.toDate(chainDate), resultDay, resultHour);
                    splitList.add(splitResult);
                }
            }
        }
    }

    /**
     * 将单据结果合并
     *
     * @param mergedMap 返回的单据结果 Map
     * @param targetMap 要合并单据结果
     */
    private void mergeBillApplyList(Map<Long, BillApply> mergedMap, Map<Long, BillApply> targetMap) {
        // Folds the results of one range into the accumulated map. A bill with an empty
        // nonZeroDeductRuleVidList is dropped, a new bill id is stored as the same object, and an
        // existing bill is merged entry by entry.
        for (Map.Entry<Long, BillApply> longBillApplyEntry : targetMap.entrySet()) {
            BillApply target = longBillApplyEntry.getValue();
            List<Long> nonZeroDeductRuleVidList = target.getNonZeroDeductRuleVidList();
            if (CollectionUtils.isEmpty(nonZeroDeductRuleVidList)) {
                continue;
            }
            BillApply resBillApply = mergedMap.get(longBillApplyEntry.getKey());
            if (resBillApply == null) {
                // The object is stored as is, so later merges change this instance directly.
                mergedMap.put(longBillApplyEntry.getKey(), target);
                continue;
            }
            merge(resBillApply, target);
        }
    }

    /**
     * Entries found only in target are appended whole. For entries on both sides, only target
     * splits with a date not yet present are added.
     */
    private void merge(BillApply resoult, BillApply target) {
        Map<Long, BillApplyEntry> resEntry = resoult.getEntryEntities()
            .stream()
            .collect(Collectors.toMap(BillApplyEntry::getEntryId, entry -> entry));
        Map<Long, BillApplyEntry> targetEntryMap = target.getEntryEntities()
            .stream()
            .collect(Collectors.toMap(BillApplyEntry::getEntryId, entry -> entry));
        for (Map.Entry<Long, BillApplyEntry> targetEntry : targetEntryMap.entrySet()) {
            BillApplyEntry resApplyEntry = resEntry.get(targetEntry.getKey());
            if (resApplyEntry == null) {
                resoult.getEntryEntities().add(targetEntry.getValue());
                continue;
            }
            List<BillEntryDateSplit> splitList = resApplyEntry.getSplitList();
            Map<Date, BillEntryDateSplit> splitMap = splitList.stream()
                .collect(Collectors.toMap(BillEntryDateSplit::getDate, split -> split));
            List<BillEntryDateSplit> targetSplitList = targetEntry.getValue().getSplitList();
            targetSplitList.forEach(targetSplit -> {
                // Dates that already exist keep the values in resoult; the target amounts for
                // those dates are not added.
                if (splitMap.get(targetSplit.getDate()) == null) {
                    splitList.add(targetSplit);
                }
            });
            // Called for every entry found on both sides, even when no split was added.
            resApplyEntry.adjustSplitTime();
        }

    }

    /**
     * 校验核算结果中每日的考勤档案与休假方案是否存在
     *
     * @param billApply 单据数据
     * @param submitRes 核算结果
     * @param tuple 划分的时间对
     */
    private void analyseResultPlan(BillApply billApply, BillAccountingResult submitRes, Tuple<LocalDate, LocalDate> tuple) {
        // Checks that an attendance file and a leave package exist for each leave day of the pair,
        // from its start to the latest end of the bill's entries in it. Example: the pair (Jan1,
        // Jan5) merged from entries Jan1–Jan3 and Jan3–Jan4 checks Jan1 to Jan4.
        AttFileCabinet attFileCabinet = submitRes.getAttFileCabinet();
        LocalDate chainDate = tuple.getKey();
        // A merged pair ends the day after its last entry, which is no leave day.
        LocalDate lastDate = billApply.getEntryEntities().stream().map(entry -> WTCDateUtils.toLocalDate(entry.getEndDate()))
            .filter(endDate -> !endDate.isAfter(tuple.getValue())).max(Comparator.naturalOrder()).orElse(tuple.getValue());
        while (!chainDate.isAfter(lastDate)) {
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(billApply.getPersonId(), chainDate);
            if (attFileModel == null) {
                // 找不到考勤档案，请联系管理员。
                String errorMsg = ResManager.loadKDString("找不到考勤档案，请联系管理员。", "VaBillCalService_03", "wtc-wtes-business", new Object[0]);
                LOG.warn("核算结果解析异常，未查到考勤档案，chainDate:{}", chainDate);
                throw new WtesBizException(errorMsg);
            }
            // 获取考勤档案包
            VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
            if (attVaPackage == null) {
                // 找不到休假方案，请联系管理员。
                String errorMsg = ResManager.loadKDString("找不到休假方案，请联系管理员。", "VaBillCalService_02", "wtc-wtes-business", new Object[0]);
                LOG.warn("核算结果解析异常，未查到休假方案，chainDate:{}", chainDate);
                throw new WtesBizException(errorMsg);
            }
            chainDate = chainDate.plusDays(1);
        }
    }

    /**
     * 单据分配的步骤处理结果解析。
     *
     * @param billIds 需要刷新的单据ID列表
     * @param accountingDaily 人员的日核算结果
     * @param accountStage 核算阶段
     * @param initParams 初始化参数
     * @return 当前人员的单据核算结果，需要和上一个人员的进行合并 billApplyResMap
     */
    @Override
    public Map<Long, BillApply> parseResults(List<Long> billIds, BillAccountingDaily accountingDaily, String accountStage,
        Map<String, Object> initParams, Map<Long, BillApply> billApplyMap) {
        // A null map is replaced with a new one, and the same map is returned, so results for many
        // persons and days build up in one map.
        if (billApplyMap == null) {
            billApplyMap = new HashMap<>(16);
        }
        // 考勤档案缓存
        AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
        // 单据时间片缓存
        AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData)initParams.get("BILL_TIME_BUCKET");
        // 规则范围map
        Map<Long, AttfileLimitScope> limitScopeMap = (Map<Long, AttfileLimitScope>)initParams.get("LIMIT_SCOPE");
        // 日核算数据包
        DataPackageStd dataPackage = accountingDaily.getDataPackage();
        // 1. 从数据包中获取指定步骤的核算结果,取休假的步骤
        AccountStepEnum vaStep = AccountStepEnum.from(PreDataAccountSteps.PD_LE_1010_S);
        // Only the data nodes of the given stage under the vacation pre-data step are processed.
        List<TieDataNodeStd> paramDataNodes = dataPackage.getDataNodesByStepNumber(accountStage, vaStep.getCode());
        // 如果作用的步骤下没有核算结果，不计算
        if (CollectionUtils.isEmpty(paramDataNodes)) {
            LOG.info("未过滤到指定步骤下的dataNodes:accountStage:{}, ", accountStage);
            // With no nodes for that step, the map comes back unchanged.
            return billApplyMap;
        }
        // 2. 根据当前日期以及考勤档案，获取休假的计算规则
        long personId = dataPackage.getAttPersonId();
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(personId);

        // Raw leave bills are taken from the person's bill time buckets and keyed by id; when one
        // bill appears in several buckets, the first is kept.
        Map<Long, DynamicObject> billDynsMap = billTimeBuckets.stream()
            .filter(bucket -> bucket.getVaBillDyn() != null)
            .map(AttBillTimeBucket::getVaBillDyn)
            .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (dyn1, dyn2) -> dyn1));
        LocalDate chainDate = dataPackage.getChainDate();
        // 获取人员的日核算结果，按考勤项目ID映射
        List<AttRecordModel> recordModelList = accountingDaily.getRecordModelList();
        // Daily records are keyed by attendance item id so each rule result id can find its
        // record; duplicate item ids make toMap throw.
        Map<Long, AttRecordModel> recordModelMap =
            recordModelList.stream().collect(Collectors.toMap(AttRecordModel::getAttItemId, model -> model));
        // 获取考勤档案包
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, chainDate);
        // Looks up the file version that is valid for the person on chainDate; a null file leads
        // to an empty rule map and no results for the day.
        Map<Long, VaCalculateRule> ruleEntryMap = getVaRuleEntryMap(attFileModel, chainDate, limitScopeMap, initParams);
        // 3. 将当天快照的休假dataNode根据休假的规则中的计算结果id分组
        Map<Long, List<TimeBucketStd>> timeBucketMap = groupDataNodes(paramDataNodes, ruleEntryMap);
        // Collects the bill ids only when debug logging is on, to avoid the work otherwise.
        if (LOG.isDebugEnabled()) {
            Set<Long> occurBillId = timeBucketMap.values()
                .stream()
                .flatMap(Collection::stream)
                .filter(Objects::nonNull)
                .map(TimeBucketStd::getAttendanceBillTag)
                .filter(Objects::nonNull)
                .map(AttendanceBillTag::getVaBillId)
                .collect(Collectors.toSet());
            LOG.debug("出现过的单据, personId={}, billId={}", personId, occurBillId);
        }
        // 4. 按照休假的结果，计算每一条分录的快照数据。
        for (Map.Entry<Long, List<TimeBucketStd>> mapEntry : timeBucketMap.entrySet()) {
            Long resultId = mapEntry.getKey();
            // May be null when the day has no record for the result item; buildTimebucketResult
            // then spreads zeros.
            AttRecordModel attRecordModel = recordModelMap.get(resultId);
            buildTimebucketResult(billIds, chainDate, attRecordModel, mapEntry, ruleEntryMap, billApplyMap, billDynsMap);
        }
        return billApplyMap;
    }

}
