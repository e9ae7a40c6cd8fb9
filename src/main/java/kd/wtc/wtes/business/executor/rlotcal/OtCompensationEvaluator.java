/*
 * Turns the raw time buckets of one attendance person into overtime-compensation results. Buckets
 * whose shift date and following day form an enabled day-type change (workday to holiday, holiday
 * to workday, workday to rest day, rest day to workday) are cut at midnight, and the rest-side
 * pieces get a scene label. The pieces are narrowed by a preset data-source condition, and each
 * rule configuration that passes the attendance-file limit scope is tried against each piece. A
 * piece must also pass a compensation-type match, a source-type check and a date-range check
 * before it becomes a result. Labelled night-shift attendance pieces also yield one extra bucket
 * with an original item, keyed by start and end time, which is appended after the loop.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDasoConf;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.service.impl.DateRangeServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.CardViewDesignerEnum;
import kd.wtc.wtes.common.pairtime.SourceCode;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.Label;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * Evaluator for overtime compensation. It reads the evaluator's context, rule configuration, shift
 * table, scene set and chain date, and appends its results to the shared result list
 * tieDataNodeList.
 */
public class OtCompensationEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {

    /**
     * Each of the four scene labels takes its name and bid string from the matching overtime
     * attendance enum constant; creatAttItem later parses a label's value as an item bid.
     */
    private static final Label workHolidLabel =
            Label.of(OverworkAttendanceEnum.OT_WORKHOLIDATTID.toString(), OverworkAttendanceEnum.OT_WORKHOLIDATTID.getBid().toString());
    private static final Label hoildWorkLabel =
            Label.of(OverworkAttendanceEnum.OT_HOILDWORKATTID.toString(), OverworkAttendanceEnum.OT_HOILDWORKATTID.getBid().toString());
    private static final Label workRestLabel =
            Label.of(OverworkAttendanceEnum.OT_WORKRESTATTID.toString(), OverworkAttendanceEnum.OT_WORKRESTATTID.getBid().toString());
    private static final Label RestWorkLabel =
            Label.of(OverworkAttendanceEnum.OT_RESTWORKATTID.toString(), OverworkAttendanceEnum.OT_RESTWORKATTID.getBid().toString());
    /**
     * The four scene labels, used by creatAttItem to find which scene label a bucket carries.
     */
    private final Set<Label> labels = Sets.newHashSet(workHolidLabel, hoildWorkLabel, workRestLabel, RestWorkLabel);

    /**
     * Extra original-item buckets, keyed by start time text followed by end time text, so two
     * buckets with the same span keep only the one written last; doEvaluate appends all values to
     * the result list at the end.
     */
    Map<String, TimeBucket> attAttItems = Maps.newHashMapWithExpectedSize(4);
    private final static Log logger = LogFactory.getLog(OtCompensationEvaluator.class);

    /**
     * Day-type change between a bucket's shift date and the next calendar day, each constant
     * paired with its scene label and item bid; UNKNOWN carries neither.
     */
    private enum ShiftSenceEnum {
        // 工作日->节假日
        WORKHOLIDATTID(workHolidLabel, OverworkAttendanceEnum.OT_WORKHOLIDATTID.getBid()),
        // 节假日->工作日
        HOILDWORKATTID(hoildWorkLabel, OverworkAttendanceEnum.OT_HOILDWORKATTID.getBid()),
        // 工作日->休息日
        WORKRESTATTID(workRestLabel, OverworkAttendanceEnum.OT_WORKRESTATTID.getBid()),
        // 休息日->工作日
        RESTWORKATTID(RestWorkLabel, OverworkAttendanceEnum.OT_RESTWORKATTID.getBid()),
        UNKNOWN(null, null);

        DateAttribute dateAttribute;
        Label label;
        Long itemId;

        ShiftSenceEnum(Label label, Long itemId) {
            this.label = label;
            this.itemId = itemId;
        }

        /**
         * Day types that count as the rest side of a change; only split pieces with one of these
         * attributes receive the scene label.
         */
        private static final List<DateAttribute> DateAttributeList = Lists.newArrayList(DateAttribute.HOLIDAY, DateAttribute.OFFDAY);

        /**
         * Looks up the shift table's day attribute for the shift date and for the day after, then
         * picks a scene; for example a WORKDAY shift date followed by a HOLIDAY gives
         * WORKHOLIDATTID, while WORKDAY followed by WORKDAY breaks out of the switch and gives
         * UNKNOWN, as does a null start attribute.
         */
        private static ShiftSenceEnum getDateSenceEnum(TimeBucket bucket, ShiftTableSingle shiftTableSingle) {
            DateAttribute startDateAttribute = shiftTableSingle.getDateAttribute(bucket.getShiftDate());
            DateAttribute endDateAttribute = shiftTableSingle.getDateAttribute(bucket.getShiftDate().plusDays(1));
            if (startDateAttribute != null) {
                switch (startDateAttribute) {
                    case WORKDAY:
                        if (endDateAttribute == DateAttribute.HOLIDAY) {
                            return WORKHOLIDATTID;
                        } else if (endDateAttribute == DateAttribute.OFFDAY) {
                            return WORKRESTATTID;
                        }
                        break;
                    case HOLIDAY:
                        if (endDateAttribute == DateAttribute.WORKDAY) {
                            return HOILDWORKATTID;
                        }
                        break;
                    case OFFDAY:
                        if (endDateAttribute == DateAttribute.WORKDAY) {
                            return RESTWORKATTID;
                        }
                        break;
                    default:
                        return UNKNOWN;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Builds a copy of the rule configuration with one matched compensation config, or returns
     * null when no compensation config fits the bucket's overtime bill.
     */
    private static OtRuleCalConfig filterEmpchoice(TieContextStd context, OtRuleCalConfig otRuleCalConfig, ITimeBucket bucket) {
        // 判断加班单据，可选择人员
        boolean isOTBill = CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKBILL
                || CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKMIXEDCARD
                || CardViewDesignerEnum.from(otRuleCalConfig.getDataSources()) == CardViewDesignerEnum.WORKUNIONOFFMIXEDWORK;
        // Employee choice applies only when the data source is an overtime bill,
        // overtime-plus-punch, or union-plus-overtime source; the bill is looked up by the
        // bucket's overtime bill id and its compensation type must equal a config's otcompenmode.
        if (isOTBill && otRuleCalConfig.getIsempchoice()) {
            AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
            List<OtRuleCalCompenConfig> otRuleCalCompenConfigs = otRuleCalConfig.getOtRuleCalCompenConfigs();
            long otBillId = bucket.getAttendanceBillTag().getOtBillId();
            for (OtRuleCalCompenConfig compenConfig : otRuleCalCompenConfigs) {
                attBillTimeBucketData.getBillTimeBucketById(otBillId);
                AttBillTimeBucket attBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(otBillId);
                // 校验加班规则和加班单上的补偿时长类型是否一致
                if (compenConfig.getOtcompenmode() != null && attBillTimeBucket != null
                        && compenConfig.getOtcompenmode().equals(attBillTimeBucket.getCompenTypeId())) {
                    // The first compensation config, in list order, whose mode matches the bill
                    // wins.
                    return OtRuleCalConfig.builder()
                            .setDataSources(otRuleCalConfig.getDataSources())
                            .setBaseDataId(otRuleCalConfig.getId())
                            .setOtType(otRuleCalConfig.getOtType())
                            .setBaseDataId(otRuleCalConfig.getEntryId())
                            .setIsempchoice(otRuleCalConfig.getIsempchoice())
                            .setLimitscope(otRuleCalConfig.getLimitscope())
                            .setDateRangeCondition(otRuleCalConfig.getDateRangeCondition())
                            .setOtRuleCalCompenConfig(otRuleCalConfig.getOtRuleCalCompenConfigs())
                            .setMatchOtRuleCalCompenConfig(compenConfig)
                            .build();
                }
            }
            // Employee choice is on but no config matched the bill, or the bill was not found, so
            // the caller skips this bucket for this rule.
            return null;
        } else {
            // 非员工自选时，匹配第一个补偿配置，无配置则为空
            return OtRuleCalConfig.builder()
                    .setBaseDataId(otRuleCalConfig.getId())
                    .setDataSources(otRuleCalConfig.getDataSources())
                    .setOtType(otRuleCalConfig.getOtType())
                    .setBaseDataId(otRuleCalConfig.getEntryId())
                    .setIsempchoice(otRuleCalConfig.getIsempchoice())
                    .setLimitscope(otRuleCalConfig.getLimitscope())
                    .setDateRangeCondition(otRuleCalConfig.getDateRangeCondition())
                    .setOtRuleCalCompenConfig(otRuleCalConfig.getOtRuleCalCompenConfigs())
                    .setMatchOtRuleCalCompenConfig(WTCCollections.isNotEmpty(otRuleCalConfig.getOtRuleCalCompenConfigs())
                            ? otRuleCalConfig.getOtRuleCalCompenConfigs().get(0) : null)
                    .build();
        }
    }

    /**
     * Checks that a bucket fits the rule's data source type: overtime-bill sources need an
     * overtime bill of the rule's overtime type, punch sources need the NORMAL punch tag, and
     * union sources also accept an on-business bill in place of the punch.
     */
    private static boolean filter(Long dataSource, ITimeBucket bucket, Long otType) {
        boolean filterResult = false;
        CardViewDesignerEnum cardViewDesignerEnum = CardViewDesignerEnum.from(dataSource);
        switch (cardViewDesignerEnum) {
            case WORKBILL:
                filterResult = bucket.getAttendanceBillTag().isOverTime() && bucket.getAttendanceBillTag().getOtBillTypeId() == (otType);
                break;
            case CARDPOINT:
                filterResult = bucket.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code);
                break;
            case WORKMIXEDCARD:
                filterResult = bucket.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) && bucket.getAttendanceBillTag().isOverTime()
                        && bucket.getAttendanceBillTag().getOtBillTypeId() == (otType);
                break;
            case WORKUNIONOFF:
                filterResult = bucket.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || bucket.getAttendanceBillTag().isOnBusiness();
                break;
            case WORKUNIONOFFMIXEDWORK:
                filterResult = (bucket.getPunchCardTag().contains(PunchCardTagEnum.NORMAL.code) || bucket.getAttendanceBillTag().isOnBusiness())
                        && bucket.getAttendanceBillTag().isOverTime() && bucket.getAttendanceBillTag().getOtBillTypeId() == (otType);
                break;
            default:
                // 其他数据来源默认全部保留
                filterResult = true;
                break;
        }
        return filterResult;
    }

    /**
     * Entry point: returns the shared exclusion result when the context has nothing to evaluate,
     * otherwise evaluates all raw time buckets.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        logger.debug("start otcal {} context.getAttPersonId():{} context.getRawTimeBuckets().isEmpty():{}", this.getClass().getSimpleName(), context.getAttPersonId(), context.getRawTimeBuckets().isEmpty());
        // 入口判断
        if (OtCalcHelper.checkEmpty(context)) {
            return otExclusion;
        }
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        return doEvaluate(context, rawTimeBuckets);
    }

    /**
     * Keeps only the buckets that meet the condition of the given preset data source.
     */
    private List<TimeBucket> filterByDataSource(List<TimeBucket> timeBuckets, Long dasoConfId) {
        List<TimeBucket> timeBucketList = Collections.emptyList();
        // 查询时间颗粒中的筛选条件
        BizDataSource otDataSource = ContextUtil.getConfigMix(this.context).getDataSource(dasoConfId);
        IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
        // A missing data source, or one whose condition string is just ":", yields an empty list,
        // so no bucket goes on to rule matching.
        if (otDataSource == null || ":".equals(otDataSource.getCoditionStr())) {
            logger.debug("OtCompensationEvaluator.doEvaluate otDataSource is null");
            return timeBucketList;
        }
        // The filter result is copied into a new list, which the caller iterates.
        timeBucketList = accessService.accessFilterByConditionI(timeBuckets, otDataSource.getCondition()).stream().collect(Collectors.toList());
        logger.debug("OtCompensationEvaluator.doEvaluate after dataSource filter,TieDataNodeStd collect size = {}", timeBucketList.size());
        return timeBucketList;
    }

    /**
     * Decides whether a shift crosses midnight; example: first segment referenced to the current
     * day and last segment to the next day, ending at 06:00, counts as a night shift, but a last
     * segment ending exactly at 00:00 does not.
     */
    private boolean isNightShift(ShiftSpec shiftSpec) {
        // 未排班不算跨天
        if (shiftSpec.getOffNonPlan()) {
            // A shift flagged as off non-plan never counts as crossing midnight.
            return false;
        }
        // 班次段开始日期引用类型 != 班次段结束日期引用类型
        // 班次段结束时间 > 00:00
        return shiftSpec.getFirstRefDateType() != shiftSpec.getLastRefDateType()
                && shiftSpec.getLastShiftTime().isAfter(LocalTime.MIN);
    }

    /**
     * Cuts a bucket at the midnight that starts its end date and sets each piece's day attribute
     * from the shift table; the input bucket itself is never changed because every piece is a
     * clone.
     */
    private List<TimeBucket> splidByZeroPoints(TimeBucket timeBucket) {
        List<TimeBucket> res = Lists.newArrayListWithCapacity(2);
        TimeBucket bucket = timeBucket.clone();
        // A split needs a start time, start and end on different dates, and an end that is not
        // exactly midnight; example: day1 22:00 to day2 06:00 splits at day2 00:00, but day1 18:00
        // to day2 00:00 stays whole.
        if (bucket.getStartTime() != null
                && bucket.getStartTime().toLocalDate().compareTo(bucket.getEndTime().toLocalDate()) != 0
                && bucket.getEndTime().toLocalDate().atStartOfDay().compareTo(bucket.getEndTime()) != 0) {
            // The first piece runs from the original start to the end date's midnight and takes
            // the start date's day attribute; its end point source is set to NONE because midnight
            // is a cut, not a recorded point.
            TimeBucket bucketStart = bucket.clone();
            bucketStart.setEndTime(bucket.getEndTime().toLocalDate().atStartOfDay());
            bucketStart.setDateAttribute(shiftTableSingle.getDateAttribute(bucketStart.getStartTime().toLocalDate()));
            bucketStart.setEndTimePointSource(SourceCode.NONE);

            // The second piece runs from that midnight to the original end and takes the end
            // date's attribute; if the bucket spans more than one midnight, only the last one is
            // cut and the first piece covers the rest.
            TimeBucket bucketEnd = bucket.clone();
            bucketEnd.setStartTime(bucket.getEndTime().toLocalDate().atStartOfDay());
            bucketEnd.setDateAttribute(shiftTableSingle.getDateAttribute(bucketStart.getEndTime().toLocalDate()));
            bucketEnd.setStartTimePointSource(SourceCode.NONE);
            res.add(bucketStart);
            res.add(bucketEnd);
        } else {
            // An unsplit bucket gets the attribute of its start date, or keeps its attribute when
            // it has no start time.
            if (bucket.getStartTime() != null) {
                bucket.setDateAttribute(shiftTableSingle.getDateAttribute(bucket.getStartTime().toLocalDate()));
            }
            res.add(bucket);
        }
        return res;
    }

    /**
     * The scene is taken from the whole bucket before cutting, so both pieces share one scene even
     * though their day attributes differ.
     */
    private List<TimeBucket> splidByZeroPointsAddLabel(TimeBucket bucket) {
        ShiftSenceEnum shiftSenceEnum = ShiftSenceEnum.getDateSenceEnum(bucket, shiftTableSingle);
        List<TimeBucket> timeBucketList = splidByZeroPoints(bucket);
        for (TimeBucket timeBucket : timeBucketList) {
            // Example: workday 20:00 to holiday 04:00 gives a WORKDAY piece without a label and a
            // HOLIDAY piece labelled with the workday-to-holiday scene.
            if (ShiftSenceEnum.DateAttributeList.contains(timeBucket.getDateAttribute())) {
                // The label set is replaced by a single label, not added to, so labels the piece
                // had before are dropped.
                timeBucket.setLabelSet(LabelSet.singleton(shiftSenceEnum.label));
            }
        }
        return timeBucketList;
    }

    /**
     * A bucket is split only when its scene is enabled in otsceneSet: code "2" for WORKHOLIDATTID,
     * "1" for HOILDWORKATTID, "3" for WORKRESTATTID and "4" for RESTWORKATTID; UNKNOWN never
     * splits, so the label used in the split is never null.
     */
    private boolean timeBucketneedSplid(TimeBucket bucket) {
        boolean need = false;
        ShiftSenceEnum shiftSenceEnum = ShiftSenceEnum.getDateSenceEnum(bucket, shiftTableSingle);
        switch (shiftSenceEnum) {
            case WORKHOLIDATTID:
                if (otsceneSet.contains("2")) {
                    need = true;
                }
                break;
            case HOILDWORKATTID:
                if (otsceneSet.contains("1")) {
                    need = true;
                }
                break;
            case WORKRESTATTID:
                if (otsceneSet.contains("3")) {
                    need = true;
                }
                break;
            case RESTWORKATTID:
                if (otsceneSet.contains("4")) {
                    need = true;
                }
                break;
            default:
                break;
        }
        return need;
    }

    /**
     * 按零点拆分需要区分日期属性的时间段
     */
    private List<TimeBucket> splidDateAttribute(List<TieDataNodeStd> dataNodes) {
        // Each node is unwrapped into a copy, so splitting and labelling leave the original data
        // nodes as they were; each node yields one or two buckets, hence the doubled capacity.
        List<TimeBucket> res = Lists.newArrayListWithCapacity(dataNodes.size() * 2);
        for (TieDataNodeStd dataNode : dataNodes) {
            TimeBucketStd timeBucket = (TimeBucketStd) dataNode;
            TimeBucket bucket = timeBucket.unwrapAndCopy();
            List<TimeBucket> timeBucketList = Lists.newArrayListWithCapacity(2);
            if (timeBucketneedSplid(bucket)) {
                timeBucketList = splidByZeroPointsAddLabel(bucket);
            } else {
                timeBucketList.add(bucket);
            }
            res.addAll(timeBucketList);
        }
        return res;
    }

    /**
     * Keeps the rule configurations whose limit scope matches the attendance file of the current
     * subject entry.
     */
    private List<OtRuleCalConfig> limitScopeFilter() {
        IAttfileLimitScopeService limitScopeService = new AttfileLimitScopeServiceImpl();
        logger.debug("OtCompensationEvaluator.doEvaluate before scopeLimit filter,ruleCalConfig  size = {}", ruleConfig.getOtRuleCalConfigList().size());
        Map<Long, AttfileLimitScope> limitScopeMap = ContextUtil.getLimitScopeMap(context);
        if (logger.isDebugEnabled()) {
            logger.debug("List<OtRulePackage> ruleConfigList={}", ruleConfig);
            logger.debug("OtCompensationEvaluator.doEvaluate limitScopeMap={}", limitScopeMap);
            logger.debug("OtCompensationEvaluator.doEvaluate context.getAttSubjectEntry()={}", context.getAttSubjectEntry());
        }
        // The limit-condition extension plugin and the file vid go into each match through an "OT"
        // bundle.
        WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy = ContextExtUtil.getExtPlugin(context, OnLimitConditionExpPlugin.class.getName());
        AttfileLimitScope attfileLimitScope = limitScopeMap.get(context.getAttSubjectEntry().getAttFileVid());
        // The file's limit scope is looked up by the subject entry's attendance file vid and
        // checked against each configuration's own limit scope.
        return ruleConfig.getOtRuleCalConfigList().stream()
                .filter(otRuleCalConfig -> limitScopeService.matchLimit(attfileLimitScope,
                        otRuleCalConfig.getLimitscope(), new LimitConditionExpBundle(
                                "OT",
                                pluginProxy, context.getAttSubjectEntry().getAttFileVid())))
                .collect(Collectors.toList());
    }

    /**
     * Wraps a plain bucket in a new data node core so the date-range service, which takes a
     * standard node, can process it.
     */
    private TimeBucketStd getTimeBucketStd(TimeBucket timeBucket) {
        TieDataNodeCore dataNodeCore = new TieDataNodeCore<>();
        dataNodeCore.setData(timeBucket);
        return new TimeBucketStd(dataNodeCore);
    }

    /**
     * Runs the whole pipeline: shared pre-checks, midnight split, data-source filter, limit-scope
     * filter, then matching of every allowed configuration against every remaining bucket.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        TieDataResultStd tieDataNodeTieDataResult = super.beforeEvaluator(context, dataNodes);
        // A non-null result from the shared pre-check ends evaluation early and is returned
        // unchanged.
        if (tieDataNodeTieDataResult != null) return tieDataNodeTieDataResult;
        // 日期切分
        List<TimeBucket> splidDateAttribute = splidDateAttribute(dataNodes);
        // The data-source condition runs after splitting, so it sees the pieces with their day
        // attributes and scene labels.
        List<TimeBucket> filterByConditions = filterByDataSource(splidDateAttribute, PreDasoConf.PD_1090_S);
        // The rule configurations are filtered once per evaluation, not once per bucket.
        List<OtRuleCalConfig> otRuleCalConfigList = limitScopeFilter();
        for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList) {
            for (TimeBucket filterByCondition : filterByConditions) {
                // The loops run over every configuration and every bucket, so one bucket can turn
                // into several results, one per configuration that accepts it.
                OtRuleCalConfig calConfigEmpchoice = filterEmpchoice(context, otRuleCalConfig, filterByCondition);
                // A null here means employee choice found no compensation config for the bucket's
                // bill; a copy without a matched one means the rule has no compensation config.
                if (calConfigEmpchoice == null || calConfigEmpchoice.getMatchOtRuleCalCompenConfig() == null) {
                    logger.debug("{},OtCompensationEvaluator.doEvaluate bucketStds has no CompenType");
                    continue;
                }
                // The source-type check uses the copied configuration, whose data source and
                // overtime type come from the original.
                boolean filterResult = filter(calConfigEmpchoice.getDataSources(), filterByCondition, calConfigEmpchoice.getOtType());
                if (!filterResult) {
                    logger.debug("OtCompensationEvaluator.doEvaluate bucketStds loop timeSource and type  filterResult = false, bucketStd.getStartTime()={},otRuleCalConfig.getBaseDataId={},otRuleCalConfig.getOtType()={}",
                            filterByCondition.getStartTime(), calConfigEmpchoice.getEntryId(), calConfigEmpchoice.getOtType());
                    continue;
                }
                // 按日期范围过滤
                List<TimeBucket> timeBucketsDateRange = new DateRangeServiceImpl().filterDataNode(WTCDateRangeSource.OTP, context, getTimeBucketStd(filterByCondition), calConfigEmpchoice.getDateConditionAccessDto());
                // The date-range service may return no buckets, which skips this pair, or several
                // buckets.
                if (timeBucketsDateRange.isEmpty()) {
                    logger.debug("OtCompensationEvaluator.doEvaluate bucketStds loop dateRangeService filterDataNodes  result = false, bucketStd.getStartTime()={},otRuleCalConfig.getBaseDataId()={}",
                            filterByCondition.getStartTime(), calConfigEmpchoice.getEntryId());
                    continue;
                }
                // Each bucket that passes the date range becomes a result carrying the matched
                // configuration, the overtime rule and one item per id in the matched compensation
                // config's original project set after getFilterList.
                for (TimeBucket timeBucket : timeBucketsDateRange) {
                    timeBucket.setMatchedRule(calConfigEmpchoice);
                    timeBucket.setEvaluationRule(EvaluationRuleModel.of(ruleConfig.getId(), "wtp_overworkrule"));
                    // Each item gets the bucket's duration in seconds and the item spec looked up
                    // by bid on the chain date.
                    timeBucket.setAttItemInstances(getFilterList(calConfigEmpchoice.getMatchOtRuleCalCompenConfig().getOriginalPrjSet()).stream()
                            .map(itemId -> InitHelper.createAttItem(chainDate, BigDecimal.valueOf(timeBucket.getDurationOfSecond()), shiftTableSingle,
                                    // 数据来源本地数据根据项目id从分组获取
                                    attItemSpecData.getByBidAndDate(itemId, chainDate)))
                            .collect(Collectors.toList()));
                    // All results share the full input node list as their parent nodes.
                    timeBucket.setParentDataNodes(dataNodes);
                    tieDataNodeList.add(timeBucket);
                    // 生成规则生效日，创建原项目
                    creatAttItem(timeBucket);
                }
            }
        }
        // 附加的原项目结果
        tieDataNodeList.addAll(attAttItems.values());
        // Results are the matched buckets followed by the extra original-item buckets.
        return TieDataResultStd.success(tieDataNodeList);
    }

    /**
     * Adds an extra bucket with an original item when a result bucket carries a scene label and
     * comes from an attendance segment of a night shift.
     */
    private void creatAttItem(TimeBucket timeBucket) {
        ILabel label = null;
        // When several scene labels are present, the last one found during iteration is used.
        for (ILabel iLabel : timeBucket.getLabelSet()) {
            if (labels.contains(iLabel)) {
                label = iLabel;
            }
        }
        // 无交集 什么都不处理
        if (label == null) {
            return;
        }
        if (!timeBucket.getLabelSet().contains(label)) {
            return;
        }
        // The extra bucket is a clone without a matched rule, so it keeps the parent nodes but is
        // not tied to any configuration.
        TimeBucket bucketClone = timeBucket.clone();
        bucketClone.setParentDataNodes(timeBucket.parentDataNodes());
        // The item is added only for ATTENDANCE or CORE_ATT segments of a shift that isNightShift
        // accepts.
        bucketClone.setMatchedRule(null);
        // 捕获到了规则生效日状态，且为考勤且跨天
        if (label.getValue() != null && isNightShift(timeBucket.getShiftSpec()) &&
                (timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.ATTENDANCE
                        || timeBucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.CORE_ATT) &&
                // 数据中存在该场景标签
                timeBucket.getLabelSet().contains(label)) {
            // The label's value, parsed as a long, is the item bid; the item is created for the
            // clone's full duration in seconds.
            long attItemBid = Long.parseLong(label.getValue());
            // 增加原项目，数据来源本地数据根据项目id从分组获取
            bucketClone.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(
                    chainDate, bucketClone.getDurationOfSecond(), shiftTableSingle,
                    attItemSpecData.getByBidAndDate(attItemBid, chainDate))));
            // Storing by start-and-end text means repeat matches of the same span, such as one per
            // accepted configuration, leave one extra bucket.
            attAttItems.put(bucketClone.getStartTime().toString() + bucketClone.getEndTime(), bucketClone);
        }
    }
}
