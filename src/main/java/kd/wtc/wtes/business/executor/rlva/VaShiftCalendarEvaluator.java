/*
 * Converts vacation time buckets for one attendance chain date into attendance item values,
 * measured either by the day's shift or by calendar day. The nodes from the previous step are
 * grouped by vacation bill entry id. For each group, the bill is fetched from the context, and the
 * matching vacation rule and its base-set version for the chain date pick the conversion mode and
 * the target item. The bill entry's start and end methods then choose a custom, half-day or
 * whole-day calculation, whose hours and days become one AttItemValue per group, linked to the
 * group's nodes and the rule. A missing rule, base-set version, bill entry or target item setting
 * stops evaluation with a WtesBizException.
 */
package kd.wtc.wtes.business.executor.rlva;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 休假班次/日历天转换算子，将休假时间对转成考勤项目结果
 */
public class VaShiftCalendarEvaluator implements TieEvaluatorStd {
    /**
     * Logger shared by all evaluations, used for debug traces and for the warnings logged just
     * before each business exception.
     */
    private static final Log LOG = LogFactory.getLog(VaShiftCalendarEvaluator.class);

    /**
     * Resource project name handed to every ResManager.loadKDString call here so the localized
     * messages resolve.
     */
    private static final String WTC_WTES_BUSINESS = "wtc-wtes-business";

    /**
     * Chain entry point: a context without vacation data becomes an INFO-level exclusion;
     * otherwise the sub-flow runs on the previous executor's output.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        LOG.debug("进入休假班次/日历天转换计算逻辑{}", context.getRawTimeBuckets().size());

        // 主入口，没有休假需要的数据，直接跳过执行
        if (VaCalHelper.checkEmpty(context)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO,
                ResManager.loadKDString("没有休假相关的时间对", "VaRoundEvaluator_0",
                    WTC_WTES_BUSINESS, new Object[0])));
        }

        // Delegates with the previous executor's nodes, so this evaluator consumes what the step
        // before it produced.
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    /**
     * 子流程入口
     * @param context 上下文
     * @param dataNodes 上一步的执行结果
     * @return TieDataResultStd
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // An empty or missing node list is an exclusion rather than an error, so the chain
        // continues without vacation results.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO,
                ResManager.loadKDString("没有休假相关的时间对。", "VaRoundEvaluator_1",
                    WTC_WTES_BUSINESS, new Object[0])));
        }
        List<TieDataNode> result = dealShiftCalendar(context, dataNodes);
        return TieDataResultStd.success(result);
    }

    /**
     * 处理班次/日历天转换，得到时间对转化后保持的数据
     *
     * @param context
     * @param dataNodes
     * @return
     */
    private List<TieDataNode> dealShiftCalendar(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // Pools the results of all groups; the expected size is only a capacity hint.
        List<TieDataNode> result = Lists.newArrayListWithExpectedSize(16);
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        // The nodes are viewed as time buckets so each can report the vacation bill entry it came
        // from.
        List<TimeBucketStd> rawTimeBuckets = RawTimeBucket.cast(dataNodes);
        // One group per bill entry id; Collectors.groupingBy only creates non-empty groups, which
        // calBillTimes relies on when it reads the first node. The default map is a HashMap, so
        // result order follows the map, not the input.
        Map<Long, List<TimeBucketStd>> entryTimebucketsMap = rawTimeBuckets.stream().collect(Collectors.groupingBy(std -> std.getAttendanceBillTag().getVaBillEntryId()));

        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);

        for (Map.Entry<Long, List<TimeBucketStd>> timeBucketStdEntry : entryTimebucketsMap.entrySet()) {
            long entryId = timeBucketStdEntry.getKey();
            // The bill comes from the context's bill time bucket data, looked up by the same entry
            // id used for grouping.
            AttBillTimeBucket billTimeBucketById = attBillTimeBucketData.getBillTimeBucketById(entryId);
            DynamicObject vaBillDyn = billTimeBucketById.getVaBillDyn();
            // A group whose bill cannot be loaded is logged and dropped with no value, while the
            // other groups still run.
            if (vaBillDyn == null) {
                LOG.warn("[dealShiftCalendar]未获取到休假单，跳过步骤：{}", JSON.toJSONString(billTimeBucketById));
                continue;
            }
            // Copied into a new list because a List<TimeBucketStd> cannot be passed where
            // List<TieDataNodeStd> is declared; the copy also becomes the parent nodes of the
            // produced value.
            List<TieDataNodeStd> timeBuckets = Lists.newArrayList(timeBucketStdEntry.getValue());
            List<TieDataNode> tieDataNodes = calBillTimes(context, timeBuckets, vaBillDyn, shiftSpec, entryId);
            result.addAll(tieDataNodes);
        }
        return result;
    }

    /**
     * @param context        上下文
     * @param parentDataNodes
     * @param vaApplyDyn     休假单数据
     * @return
     */
    private List<TieDataNode> calBillTimes(TieContextStd context,
                                           List<TieDataNodeStd> parentDataNodes,
                                           DynamicObject vaApplyDyn,
                                           ShiftSpec shiftSpec,
                                           long entryId) {
        List<TieDataNode> result = Lists.newArrayListWithExpectedSize(16);

        // Rule versions, item specs and shift sessions below are all resolved for this chain date.
        LocalDate chainDate = context.getChainDate();
        // The rule is read from the first node only, so all nodes of one entry are treated as
        // matched to the same rule; a missing rule aborts with EX_VA_006.
        VaCalculateRule rule = parentDataNodes.get(0).getMatchedRule(VaCalculateRule.class);
        if (rule == null) {
            LOG.warn("未找到休假时间对对应的休假规则信息，chainDate:{}", chainDate);
            String errorMsg = ResManager.loadKDString("未找到休假时间对对应的休假规则信息，请联系管理员。", "VaShiftCalendarEvaluator_4", WTC_WTES_BUSINESS, new Object[0]);
            throw new WtesBizException(new ErrorCode("EX_VA_006",errorMsg));
        }
        TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo = rule.getVaBaseSetPackageTimeSeqBo();
        // The base set is versioned over time; the version valid on the chain date decides the
        // duration mode and half-day mode, and having none aborts with EX_VA_007.
        VaBaseSetPackage vaBaseSetVersion = vaBaseSetPackageTimeSeqBo.getVersionByDate(chainDate);
        if (vaBaseSetVersion == null) {
            LOG.warn("未找到休假时间对对应的休假基础配置信息，chainDate:{}, rule:{}", chainDate, rule.getNumber());
            String errorMsg = ResManager.loadKDString("未找到休假时间对对应的休假基础配置信息，请联系管理员。", "VaShiftCalendarEvaluator_5", WTC_WTES_BUSINESS, new Object[0]);
            throw new WtesBizException(new ErrorCode("EX_VA_007", errorMsg));
        }
        // 总时长折算方式
        String timeCalcType = vaBaseSetVersion.getTimeCalcType();
        // 半天班计算方式
        String halfDayType = vaBaseSetVersion.getHalfDayType();

        // Resolved before the bill entry is read, so a rule lacking the item for the configured
        // mode fails first, even for entries that would yield zero.
        long attItemId = getAttItemId(rule, timeCalcType);

        // 获取明细数据
        DynamicObject entry = getEntryDyn(vaApplyDyn, entryId);
        // "A" marks a special vacation, whose duration comes only from its detail rows; any other
        // value, including null, uses the date-range methods.
        String specialVaType = entry.getString("specialvatype");
        // 发生特殊休假
        if (StringUtils.equals(specialVaType, "A")) {
            // Only the detail row whose primary key equals entryId counts, which is the case when
            // getEntryDyn found the entry through that detail row's id. If no row matches, the
            // total stays 0 and a zero value is still emitted.
            DynamicObjectCollection subEntryEntities = entry.getDynamicObjectCollection("vadetailentry");
            int customSeconds = 0;
            for (DynamicObject subEntryEntity : subEntryEntities) {
                // 筛选出计算的分录行
                if (entryId != (Long) subEntryEntity.getPkValue()) {
                    continue;
                }
                Date vaEntryStartTime = subEntryEntity.getDate("vaentrystarttime");
                Date vaEntryEndTime = subEntryEntity.getDate("vaentryendtime");
                // Each matching row adds the seconds that calCustomSeconds finds between its
                // interval and the chain date's work sessions.
                customSeconds += calCustomSeconds(shiftSpec, chainDate, vaEntryStartTime, vaEntryEndTime);
            }

            // Seconds become hours at six decimals with HALF_UP, then days by dividing by the
            // shift spec's all-day hours rather than the middle rule's.
            BigDecimal entryVaTimeHour = BigDecimal.valueOf(customSeconds).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, 6, RoundingMode.HALF_UP);
            BigDecimal entryVaTimeDay = entryVaTimeHour.divide(shiftSpec.getAlldayhour(), 6, RoundingMode.HALF_UP);
            // The seconds total is passed in two argument positions with the day value between
            // them, and the value is tagged with the rule id under "wtp_varule".
            final AttItemValue attItemValue = AttItemValue.builder()
                    .attItemInstance(new AttItemInstance(ContextUtil.getAttItemSpecData(context).getByBidAndDate(attItemId, chainDate),
                            BigDecimal.valueOf(customSeconds), entryVaTimeDay, BigDecimal.valueOf(customSeconds), null))
                    .evaluationRule(EvaluationRuleModel.of(rule.getId(), "wtp_varule"))
                    .parentDataNodes(parentDataNodes)
                    .matchedRule(rule)
                    .build();
            result.add(attItemValue);

        } else {
            // Non-special entries are measured from the entry's date range and from how its start
            // and end are set.
            Date entryStartDate = entry.getDate("entrystartdate");
            Date entryEndDate = entry.getDate("entryenddate");
            String startMethod = entry.getString("entrystartmethod");
            String endMethod = entry.getString("entryendmethod");

            // Day-only dates are needed to tell whether the chain date is the entry's first or
            // last day.
            LocalDate startLocalDate = WTCDateUtils.toLocalDate(entryStartDate);
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(entryEndDate);

            // 进行折算
            BillApplyTimeResult billApplyTimeResult;
            // Branch order matters: a custom start method wins on every day of the entry, then a
            // HALF_UP end on the last day, then a HALF_DOWN start on the first day; anything else
            // is a whole day. Example: a leave starting Monday with HALF_DOWN and ending Wednesday
            // with HALF_UP gives Monday the second half, Tuesday a whole day and Wednesday the
            // first half. If start and end fall on one day, the end-day test is checked first.
            if (StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                billApplyTimeResult = calCustomDateCal(shiftSpec, chainDate, entryStartDate, entryEndDate);
            } else if (chainDate.isEqual(endLocalDate) && StringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                // 结束日期且(系统)上半天
                billApplyTimeResult = halfDateCal(shiftSpec, chainDate, timeCalcType, halfDayType, true);

            } else if (chainDate.isEqual(startLocalDate) && StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                // 开始日期且(系统)下半天
                billApplyTimeResult = halfDateCal(shiftSpec, chainDate, timeCalcType, halfDayType, false);
            } else {
                billApplyTimeResult = wholeDateCal(shiftSpec, timeCalcType);
            }

            // Hours are turned back into seconds with the same constant used to divide them;
            // because hours were rounded to six places, the seconds can differ slightly from an
            // exact count.
            BigDecimal valCalSeconds = billApplyTimeResult.getValHour().multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);

            // Same shape as the special-vacation value: seconds in two positions, days from the
            // result, rule id under "wtp_varule".
            final AttItemValue attItemValue = AttItemValue.builder()
                    .attItemInstance(
                            new AttItemInstance(ContextUtil.getAttItemSpecData(context).getByBidAndDate(attItemId, chainDate),
                                    valCalSeconds, billApplyTimeResult.getValDay(), valCalSeconds, null)
                    )
                    .evaluationRule(EvaluationRuleModel.of(rule.getId(), "wtp_varule"))
                    .parentDataNodes(parentDataNodes)
                    .matchedRule(rule)
                    .build();
            result.add(attItemValue);
        }
        return result;
    }

    /**
     * Finds the bill entry for entryId, first as an entry primary key, otherwise as the primary
     * key of one of an entry's "vadetailentry" rows.
     */
    private DynamicObject getEntryDyn(DynamicObject vaApplyDyn, long entryId) {
        DynamicObjectCollection vaApplyEntryDyns = vaApplyDyn.getDynamicObjectCollection("entryentity");

        // Collectors.toMap throws IllegalStateException if two entries share a primary key.
        Map<Long, DynamicObject> billEntryMap = vaApplyEntryDyns.stream().collect(Collectors.toMap(dynamicObject -> (Long)dynamicObject.getPkValue(), dyn -> dyn));
        DynamicObject entry = billEntryMap.get(entryId);
        // The id is not an entry id, so the detail rows of every entry are searched for it.
        if (entry == null) {
            // 明细行
            List<DynamicObject> entrys = vaApplyEntryDyns.stream()
                    .filter(vaApplyEntryDyn -> {
                        DynamicObjectCollection detailEntry = vaApplyEntryDyn.getDynamicObjectCollection("vadetailentry");
                        List<Long> detailIds = detailEntry.stream()
                                .map(detail -> (Long) detail.getPkValue()).collect(Collectors.toList());
                        return detailIds.contains(entryId);
                    }).collect(Collectors.toList());
            // No entry owns the id, so evaluation stops with EX_VA_005.
            if (!CollectionUtils.isNotEmpty(entrys)) {
                LOG.warn("未找到休假时间对对应的休假单据信息，entryId:{}", entryId);
                String errorMsg = ResManager.loadKDString("未找到休假时间对对应的休假单据信息，请联系管理员。", "VaShiftCalendarEvaluator_3", WTC_WTES_BUSINESS, new Object[0]);
                throw new WtesBizException(new ErrorCode("EX_VA_005",errorMsg));
            }
            // 根据时间对的id只能找到一条分录
            entry = entrys.get(0);
        }
        return entry;
    }

    /**
     * Picks the target attendance item by duration mode: "A" uses the shift-conversion item and
     * "B" the calendar-day item. A zero id means the item is unset and aborts with EX_VA001 or
     * EX_VA002, while any other mode returns 0.
     */
    private long getAttItemId(VaCalculateRule rule, String timeCalcType) {
        long attItemId = 0L;

        long timeByDayItemId = rule.getTimeByDayItemId();
        long timeByShiftItemId = rule.getTimeByShiftItemId();

        if (StringUtils.equals("A", timeCalcType)) {
            if (timeByShiftItemId == 0L) {
                LOG.warn("休假规则未配置班次转换时长，ruleentryid:{}, rulenumber:{}", rule.getId(), rule.getNumber());
                String errorMsg = ResManager.loadKDString("因休假基础配置里的休假时长计算方式变更，班次转换时长为空，无法记入考勤项目。", "VaShiftCalendarEvaluator_0", WTC_WTES_BUSINESS, new Object[0]);
                throw new WtesBizException(new ErrorCode("EX_VA001", errorMsg));
            }
            attItemId = timeByShiftItemId;
        }

        if (StringUtils.equals("B", timeCalcType)) {
            if (timeByDayItemId == 0L) {
                LOG.warn("休假规则未配置日历天转换时长，ruleentryid:{}, rulenumber:{}", rule.getId(), rule.getNumber());
                String errorMsg = ResManager.loadKDString("因休假基础配置里的休假时长计算方式变更，日历天转换时长为空，无法记入考勤项目。 ", "VaShiftCalendarEvaluator_1", WTC_WTES_BUSINESS, new Object[0]);
                throw new WtesBizException(new ErrorCode("EX_VA002", errorMsg));
            }
            attItemId = timeByDayItemId;
        }
        return attItemId;
    }

    /**
     * 半天折算逻辑
     *
     * @param shiftSpec
     * @return
     */
    private BillApplyTimeResult halfDateCal(ShiftSpec shiftSpec, LocalDate date, String timeCalcType, String halfDayType, boolean isHalfUp) {
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // Accumulated overlap in seconds for the half-day window; it stays 0 outside the
        // halfDayType "A" and "B" paths.
        int dateInsectionTimes = 0;
        // The middle rule supplies the midpoint and the all-day hours and days used as divisors
        // here.
        ShiftMiddleRule shiftMiddleRule = shiftSpec.getShiftMiddleRule();

        // 按班次
        if (StringUtils.equals(timeCalcType, "A")) {
            // 排班为休且休息非排班
            if (shiftSpec.getOffNonPlan() && shiftSpec.isOff()) {
                // An off day whose rest is not scheduled gets half of the middle rule's all-day
                // hours and days without looking at sessions; for example, 8 hours and 1 day give
                // 4.000000 and 0.500000.
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(BigDecimal.valueOf(2L), 6, RoundingMode.HALF_UP);
                entryVaTimeDay = shiftMiddleRule.getAllday().divide(BigDecimal.valueOf(2L), 6, RoundingMode.HALF_UP);
            } else {
                // 基于班次时段算上下午班
                if (StringUtils.equals(halfDayType, "A")) {
                    // Half-day window bounds: the first half runs from the earliest shift time to
                    // the midpoint, the second from the midpoint to the shift end.
                    Date rosterBeginDate = WTCDateUtils.toDate(shiftSpec.getRealEarliestShiftTime(date));
                    RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                    // Midpoint is the chain date's midnight, moved a day forward when the
                    // reference is NEXTDAY, plus middlepoint seconds; for example, NEXTDAY with
                    // 43200 gives 12:00 on the next day.
                    LocalDateTime refMiddleDate = date.atStartOfDay();
                    if (RefDateType.NEXTDAY == middleRefDate) {
                        refMiddleDate = refMiddleDate.plus(1, ChronoUnit.DAYS);
                    }
                    Date middleDate = WTCDateUtils.toDate(refMiddleDate.plus(shiftMiddleRule.getMiddlepoint(), ChronoUnit.SECONDS));
                    Date rosterEndDate = WTCDateUtils.toDate(shiftSpec.generateShiftEndTime(date));
                    List<ShiftSession> shiftDetails = shiftSpec.getShiftSessions();
                    // Sums, over work sessions only, the seconds each one shares with the chosen
                    // half window; isHalfUp true selects the first half.
                    for (ShiftSession detail : shiftDetails) {
                        // 休息、加班不参与上下午班次判定
                        if (OutWorkType.BREAK == detail.getOutWorkType() || OutWorkType.OT == detail.getOutWorkType()) {
                            continue;
                        }
                        Date detailStartDate = WTCDateUtils.toDate(detail.getAbsoluteShiftStartDate(date));
                        Date detailEndDate = WTCDateUtils.toDate(detail.getAbsoluteShiftEndDate(date));
                        if (isHalfUp) {
                            // The long result of each session is added and the sum narrowed to int
                            // on every step.
                            dateInsectionTimes = (int) (dateInsectionTimes
                                    + WTCDateUtils.getDateInsectionTimes(rosterBeginDate, middleDate, detailStartDate,
                                    detailEndDate));
                        } else {
                            dateInsectionTimes = (int) (dateInsectionTimes
                                    + WTCDateUtils.getDateInsectionTimes(middleDate, rosterEndDate, detailStartDate,
                                    detailEndDate));
                        }
                    }
                    // Hours at six decimals; days are hours over the middle rule's all-day hours
                    // and stay 0 when those hours are zero, so the division cannot fail.
                    entryVaTimeHour = BigDecimal.valueOf(dateInsectionTimes).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, 6, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                        entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), 6, RoundingMode.HALF_UP);
                    }
                } else { // 半天班次配置的标准工时折半
                    if (StringUtils.equals(halfDayType, "B")) {
                        // Half of the standard time by integer division, so 28801 gives 14400 and
                        // the odd second is dropped; it is then divided by the same constant as
                        // the session seconds.
                        dateInsectionTimes = shiftSpec.getStandardTime().intValue() / 2;
                        entryVaTimeHour = BigDecimal.valueOf(dateInsectionTimes).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, 6, RoundingMode.HALF_UP);
                        if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                            entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), 6, RoundingMode.HALF_UP);
                        }
                    } else {
                        // Under shift mode, any halfDayType other than "A" or "B" is a
                        // configuration error, EX_VA_003.
                        LOG.warn("timeCalcType方式为按班次，但是halfDayType的值为：{}", halfDayType);
                        String errMsg = ResManager.loadKDString("休假基础配置半天班计算方式配置异常，请联系管理员。", "VaShiftCalendarEvaluator_2", WTC_WTES_BUSINESS, new Object[0]);
                        throw new WtesBizException(new ErrorCode("EX_VA_003", errMsg ));
                    }
                }

            }
        } else // 按日历天折半
        {
            // Every mode other than "A" lands here, and only halfDayType "C" is valid: half the
            // all-day hours and a fixed 0.5 day, while anything else throws EX_VA_004.
            if (StringUtils.equals(halfDayType, "C")) {
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(BigDecimal.valueOf(2L), 6, RoundingMode.HALF_UP);
                entryVaTimeDay = BigDecimal.valueOf(0.5);
            } else {
                LOG.warn("timeCalcType方式为按日历天，但是halfDayType的值为：{}", halfDayType);
                String errMsg = ResManager.loadKDString("休假基础配置半天班计算方式配置异常，请联系管理员。", "VaShiftCalendarEvaluator_2", WTC_WTES_BUSINESS, new Object[0]);
                throw new WtesBizException(new ErrorCode("EX_VA_004", errMsg));
            }
        }
        // Only hours and days are filled; the caller reads them through getValHour and getValDay.
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }

    /**
     * 全天排班折算逻辑
     *
     * @param shiftSpec
     * @return
     */
    private BillApplyTimeResult wholeDateCal(ShiftSpec shiftSpec, String timeCalcType) {
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;

        // 排班为休且休息非排班，或按日历天时，按全天时长计算
        if (shiftSpec.getOffNonPlan() && shiftSpec.isOff() || StringUtils.equals(timeCalcType, "B")) {
            // Because && binds tighter than ||, this branch covers an off day with unscheduled
            // rest, or calendar-day mode on any day; it books the spec's all-day hours and exactly
            // one day.
            entryVaTimeHour = shiftSpec.getAlldayhour();
            entryVaTimeDay = BigDecimal.ONE;
        } else {
            LOG.debug("shiftTable.getStandardTime():{}", shiftSpec.getStandardTime());
            // 根据班次时间计算
            entryVaTimeHour = BigDecimal.valueOf(shiftSpec.getStandardTime().intValue()).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, 6, RoundingMode.HALF_UP);
            // Working days in shift mode book the standard time converted to hours at six places,
            // while the day count is taken from the middle rule's all-day value rather than
            // derived from the hours.
            entryVaTimeDay = shiftSpec.getShiftMiddleRule().getAllday();
        }
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }


    /**
     * 自定义时间段计算
     *
     * @param shiftSpec    班次规则
     * @param chainDate     日期
     * @param startDateTime 需计算的区间开始时间
     * @param endDateTime   需计算的区间的结束时间
     * @return
     */
    private BillApplyTimeResult calCustomDateCal(ShiftSpec shiftSpec, LocalDate chainDate, Date startDateTime, Date endDateTime) {
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // Seconds shared between the entry's interval and the chain date's sessions; zero or less
        // leaves both results at 0 and skips the division by all-day hours.
        long dateInsectionTimes = calCustomSeconds(shiftSpec, chainDate, startDateTime, endDateTime);
        if (dateInsectionTimes > 0) {
            entryVaTimeHour = BigDecimal.valueOf(dateInsectionTimes).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, 6, RoundingMode.HALF_UP);
            // Days use the spec's all-day hours, as in the special-vacation branch.
            entryVaTimeDay = entryVaTimeHour.divide(shiftSpec.getAlldayhour(), 6, RoundingMode.HALF_UP);
        }
        return new BillApplyTimeResult(null, entryVaTimeHour, entryVaTimeDay);
    }

    /**
     * Adds up what WTCDateUtils.getDateInsectionTimes returns for the requested interval against
     * each of the chain date's sessions, skipping BREAK and OT sessions.
     */
    private long calCustomSeconds(ShiftSpec shiftSpec, LocalDate chainDate, Date startDateTime, Date endDateTime) {
        List<ShiftSession> shiftSessions = shiftSpec.getShiftSessions();
        // 按照班次算时长
        long dateInsectionTimes = 0L;
        // 排班为休且休息非排班时，整个区间计入时长
        if (shiftSpec.getOffNonPlan() && shiftSpec.isOff()) {
            // The interval is passed as both ranges, so its own result is added; the session loop
            // below still runs and adds to the same total.
            dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(startDateTime, endDateTime, startDateTime, endDateTime);
        }
        for (ShiftSession shiftSession : shiftSessions) {
            // 休息、加班不参与在班次计算范围内判定
            if (OutWorkType.BREAK == shiftSession.getOutWorkType() || OutWorkType.OT == shiftSession.getOutWorkType()) {
                continue;
            }
            // Session times are made absolute on the chain date before they are compared with the
            // interval.
            Date absoluteShiftStartDate = WTCDateUtils.toDate(shiftSession.getAbsoluteShiftStartDate(chainDate));
            Date absoluteShiftEndDate = WTCDateUtils.toDate(shiftSession.getAbsoluteShiftEndDate(chainDate));
            dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(absoluteShiftStartDate, absoluteShiftEndDate, startDateTime, endDateTime);
        }
        return dateInsectionTimes;
    }
}
