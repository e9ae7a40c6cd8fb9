/*
 * Turns overtime time buckets into attendance item values by applying the accumulated-deduction
 * rule that each bucket matched. doEvaluate groups the incoming buckets by matched rule and passes
 * each group to doSub. doSub picks the OtSubConfig version valid on chainDate and branches on its
 * sub type. Some branches return AttItemValue lists, which doEvaluate attaches to the group.
 * Others add split or invalidated TimeBucket copies straight into the inherited tieDataNodeList
 * and return an empty list. Because subTimeB and subTimeBucketWholeTime skip anything that
 * overlaps a time bucket already in that list, what was added earlier decides what later steps
 * still count.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataShiftPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.rlotcal.OtDeductSubTimeItem;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 加班累减规则的扣减计算规则
 *
 */
public class OtSubEvaluator extends OtCommonEvaluator implements TieEvaluatorStd {

    /**
     * 日志记录
     */
    private static final Log logger = LogFactory.getLog(OtSubEvaluator.class);
    /**
     * Seconds per hour, used to turn the hour values of tiered deduction items into seconds.
     */
    private static final int ONE_HOUR_TO_SECOND = 3600;
    private static final long SECOND_IN_MIN = 60;

    /**
     * Hands the context to the inherited evaluate together with this evaluator.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return super.evaluate(context, this);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // 加入上下文
        TieDataResultStd beforeResult = super.beforeEvaluator(context, dataNodes);
        // A non-null result from the inherited pre-step ends evaluation at once and is returned
        // unchanged.
        if (beforeResult != null) {
            return beforeResult;
        }
        // Buckets sharing one matched rule are deducted together, so a fixed deduction is taken
        // once per rule and not once per bucket. Collectors.groupingBy throws if any node's
        // matched rule is null.
        Map<IEntity, List<TieDataNodeStd>> groupByMatchedRule = tieDataNodeStdList.stream().collect(Collectors.groupingBy(TieDataNodeStd::getMatchedRule));
        for (List<TieDataNodeStd> tieDataNodeStds: groupByMatchedRule.values()) {
            List<AttItemValue> attItemValueList = doSub(RawTimeBucket.cast(tieDataNodeStds));
            // Every value produced for a group lists the whole group as its parents, whichever
            // buckets it came from.
            attItemValueList.forEach(attItemValue -> attItemValue.setParentDataNodes(tieDataNodeStds));
            tieDataNodeList.addAll(attItemValueList);
        }
        // Time buckets sort by start time. Any other node is keyed by the current time, so it
        // sorts after buckets that start before now.
        tieDataNodeList = tieDataNodeList.stream()
                .sorted(Comparator.comparing(node -> node instanceof TimeBucket ? ((TimeBucket) node).getStartTime() : LocalDateTime.now()))
                .collect(Collectors.toList());
        // The TreeSet comparator returns 0 only for two time buckets with a non-null equal start
        // and an equal end, so a node that meets such a match is not added. Every other pair
        // compares as -1, which makes each added node the new first element, so the resulting list
        // runs in reverse of the sorted order.
        tieDataNodeList = tieDataNodeList.stream()
                .collect(Collectors.collectingAndThen(
                        Collectors.toCollection(() -> new TreeSet<>((t1,t2) -> {
                            if (t1 instanceof TimeBucket && t2 instanceof TimeBucket && ((TimeBucket) t1).getStartTime() != null && ((TimeBucket) t1).getStartTime().equals(((TimeBucket) t2).getStartTime()) && ((TimeBucket) t1).getEndTime().equals(((TimeBucket) t2).getEndTime())) {
                                return 0;
                            }
                            return -1;
                        }))
                        , ArrayList::new));
        return TieDataResultStd.success(tieDataNodeList);
    }


    /**
     * 执行累减
     * @param timeBucketList
     */
    private List<AttItemValue> doSub(List<TimeBucketStd> timeBucketList) {
        // The rule is read from the first bucket, which always exists because groupingBy creates a
        // group only for a node that maps to it.
        OtRuleCalConfig matchedRule = timeBucketList.get(0).getMatchedRule(OtRuleCalConfig.class);
        TimeSeqAvailableBo<OtSubConfig> otSubConfig = matchedRule.getMatchOtRuleCalCompenConfig().getOtSubConfig();
        // 2.2 转换累减含有项目
        List<Long> attItemList = getFilterList(matchedRule.getMatchOtRuleCalCompenConfig().getSubPrjSet());
        // 2.3 执行累减
        LinkedList<AttItemValue> result = new LinkedList<>();
        // With no sub config, or no version valid on chainDate, nothing is deducted. Each bucket's
        // full duration goes to every deduction item, with that bucket as the only parent.
        if (Objects.isNull(otSubConfig) || Objects.isNull(otSubConfig.getVersionByDate(chainDate))) {
            logger.debug("Objects.isNull(otSubConfig): {}", otSubConfig);
            for (TimeBucketStd timeBucket : timeBucketList) {
                result.addAll(dropUserAttItem(attItemList, timeBucket.getDurationOfSecond(), Collections.singletonList(timeBucket)));
            }
            return result;
        }
        OtSubConfig overtimeSub = otSubConfig.getVersionByDate(chainDate);
        String subType = overtimeSub.getSubType();
        // Sub types other than B, C, D and E fall through and return the empty result.
        switch (subType) {
            case "B":
                // B 固定时长扣除
                BigDecimal fixTimes = overtimeSub.getFixTimes().multiply(BigDecimal.valueOf(60));
                // The fixed hours are multiplied by 60 twice to get seconds, so 1.5 hours gives 90
                // minutes and then 5400 seconds.
                BigDecimal subSeconds = fixTimes.multiply(BigDecimal.valueOf(SECOND_IN_MIN));
                return getSubListTime(timeBucketList, attItemList, subSeconds);
            case "C":
                // Rest-time handling either returns values or writes time buckets into
                // tieDataNodeList itself.
                return deductRestTime(overtimeSub, timeBucketList, attItemList);
            case "D":
                // Total overtime of the group in seconds; an empty group gives 0.
                int summary = timeBucketList.stream().map(TimeBucketStd::getDurationOfSecond).reduce(Integer::sum).orElse(0);
                List<OtDeductSubTimeItem> otDeductSubTimeItemList = overtimeSub.getOtDeductSubTimeItemList();
                if (CollectionUtils.isEmpty(otDeductSubTimeItemList)) {
                    // With no tiers, a deduction of 0 makes getSubList give each bucket's full
                    // duration to every item, and no invalid value is made.
                    return getSubList(timeBucketList, attItemList, 0);
                }
                // The first tier, in list order, whose threshold the total meets gives the
                // deduction. Example: satisfyHours 2 gives 7200 seconds. A total of 9000 meets it, so
                // a deductHours of 0.5 takes 1800 seconds as invalid and every item gets 7200.
                for (OtDeductSubTimeItem otDeductSubTimeItem : otDeductSubTimeItemList) {
                    // intValue drops any fractional second from the threshold.
                    int satisfySeconds = otDeductSubTimeItem.getSatisfyHours().multiply(BigDecimal.valueOf(ONE_HOUR_TO_SECOND)).intValue();
                    if (satisfySeconds <= summary) {
                        // 已满足条件退出
                        return getSubListTime(timeBucketList, attItemList, otDeductSubTimeItem.getDeductHours().multiply(BigDecimal.valueOf(ONE_HOUR_TO_SECOND)));
                    }
                }
                // 不满足时间
                return getSubListTime(timeBucketList, attItemList, BigDecimal.ZERO);
            case "E":
                List<OtSubTimeItem> otSubTimeItemList = overtimeSub.getOtSubTimeItemList();
                // A null sub-period list produces nothing for this group.
                if (otSubTimeItemList == null) {
                    return Lists.newArrayList();
                }
                // 子时段扣除处理
                subperiod(otSubTimeItemList, timeBucketList, attItemList);
                // Sub-period results are already in tieDataNodeList, so no values are returned.
                return Lists.newArrayList();
        }
        return result;
    }

    /**
     * 子时段累减
     *
     * @param otSubTimeItemList
     * @param timeBucketList
     * @param attItemList
     */
    private void subperiod(List<OtSubTimeItem> otSubTimeItemList, List<TimeBucketStd> timeBucketList, List<Long> attItemList) {
        // Buckets that lack a start or an end are skipped and produce no nodes at all.
        for (TimeBucketStd timeBucketStd : timeBucketList) {
            // 处理时间段集合
            if(timeBucketStd.getStartTime() == null || timeBucketStd.getEndTime() == null){
                continue;
            }

            // Pieces of a copy of the bucket that lie outside every configured sub-period; these
            // are later valued by subTimeB.
            List<TimeBucket> nointersections = TimeBucketUtil.noIntersection(
                    otSubTimeItemList,
                    timeBucketStd.unwrapAndCopy(),
                    true, new HashMap<>());
            for (OtSubTimeItem item : otSubTimeItemList) {
                // Sub-period bounds are seconds of the day. LocalTime.ofSecondOfDay throws for
                // values outside 0 to 86399.
                LocalTime start = LocalTime.ofSecondOfDay(item.getBeginTime());
                LocalTime end = LocalTime.ofSecondOfDay(item.getEndTime());
                // Every part of the bucket that falls inside a sub-period is added to
                // tieDataNodeList as invalid overtime.
                if (TimeBucketUtil.hasIntersection(start, end, timeBucketStd)) {
                    List<TimeBucket> intersectionRes = TimeBucketUtil.intersectionLocalTime(start, end, timeBucketStd, true);
                    if (WTCCollections.isNotEmpty(intersectionRes)) {
                        intersectionRes.forEach(tb -> {
                            invalTimeBucket(tb);
                        });
                    }
                }
            }
            // Runs after the invalid parts were added, so any outside piece that overlaps them, or
            // a bucket added earlier, is dropped instead of valued twice.
            subTimeB(nointersections, attItemList);
        }
    }

    /**
     * Replaces a bucket's items with one invalid-overtime item for its whole duration and adds it
     * to tieDataNodeList. A null bucket is ignored.
     */
    private void invalTimeBucket(TimeBucket tb) {
        if (tb == null) {
            return;
        }
        tb.setAttItemInstances(Collections.singletonList(
                InitHelper.createAttItem(
                        chainDate,
                        BigDecimal.valueOf(tb.getDurationOfSecond()),
                        shiftTableSingle,
                        attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate))));
        tieDataNodeList.add(tb);
    }

    /**
     * 累减配置子时段未含的时间块
     *
     * @param resList
     * @param subList
     */
    private void subTimeB(List<TimeBucket> resList, List<Long> subList) {
        // Collects pieces that overlap any time bucket already in tieDataNodeList; the break stops
        // the search at the first overlap.
        List<TimeBucket> overlapping = new ArrayList<>();
        for (TimeBucket tb : resList) {
            for (TieDataNode node : tieDataNodeList) {
                if (node instanceof TimeBucket &&
                        TimeBucketUtil.hasIntersection(
                                ((TimeBucket) node).getStartTime(),
                                ((TimeBucket) node).getEndTime(),
                                tb)) {
                    overlapping.add(tb);
                    break;
                }
            }
        }
        // The overlapping pieces are removed from the caller's list itself, so the caller's list
        // changes too.
        resList.removeAll(overlapping);
        for (TimeBucket tb : resList) {
            // Each remaining piece gets one item per deduction ID, each holding the piece's full
            // duration in seconds. Nothing is subtracted here.
            tb.setAttItemInstances(subList.stream().map(sub -> {
                BigDecimal intervalInSeconds = BigDecimal.valueOf(tb.getDurationOfSecond());
                return InitHelper.createAttItem(chainDate, intervalInSeconds, shiftTableSingle, attItemSpecData.getByBidAndDate(sub, chainDate));
            }).collect(Collectors.toList()));
        }
        tieDataNodeList.addAll(resList);
    }

    /**
     * Works like subTimeB on whole buckets. A bucket that overlaps nothing already in
     * tieDataNodeList is copied, gets one full-duration item per deduction ID, and is added.
     */
    private void subTimeBucketWholeTime(List<TimeBucketStd> timeBucketList, List<Long> subList) {
        boolean overlaps = false;
        for (TimeBucketStd timeBucket : timeBucketList) {
            // The flag is reset for each bucket, so an overlap found for one bucket does not
            // suppress the next.
            overlaps = false;
            for (TieDataNode nd :
                    tieDataNodeList) {
                if (nd instanceof TimeBucket &&
                        TimeBucketUtil.hasIntersection(
                                ((TimeBucket) nd).getStartTime(),
                                ((TimeBucket) nd).getEndTime(),
                                timeBucket)) {
                    overlaps = true;
                }
            }
            if (!overlaps) {
                TimeBucket tb = timeBucket.unwrapAndCopy();
                tb.setAttItemInstances(subList.stream().map(sub -> InitHelper.createAttItem(chainDate, BigDecimal.valueOf(tb.getDurationOfSecond()), shiftTableSingle, attItemSpecData.getByBidAndDate(sub, chainDate))).collect(Collectors.toList()));
                tieDataNodeList.add(tb);
            }
        }
    }

    /**
     * 休息时间扣减配置的处理方式：
     * 2中场景。
     * 2.1 班次含休息时间以及计算结果的时段含休息时间
     * 2.2 班次含休息时间，计算出来结果的时段完整不在休息时段内
     *
     * @param overtimeSub
     * @param timeBucketList
     * @param attItemList
     * @return
     */
    private List<AttItemValue> deductRestTime(OtSubConfig overtimeSub, List<TimeBucketStd> timeBucketList, List<Long> attItemList) {
        // The break sessions of the shift decide whether rest-time rules apply.
        List<ShiftSession> breakSessions = shiftSpec.getShiftSessions().stream().filter(item -> item.getOutWorkType() == OutWorkType.BREAK).collect(Collectors.toList());
        // With no break sessions, every bucket is copied and valued in full by subTimeB, except
        // copies that overlap nodes already in tieDataNodeList.
        if (breakSessions == null || breakSessions.isEmpty()) {
            List<TimeBucket> resList = new ArrayList<>();
            timeBucketList.forEach(tb -> {
                resList.add(tb.unwrapAndCopy());
            });
            subTimeB(resList, attItemList);
            return Lists.newArrayList();
        }

        // selectSub picks one of three rest handlings; any other value produces nothing for the
        // group.
        switch (overtimeSub.getSelectSub()) {
            case "1": {
                // 满足休息时段,和完全不满足休息时段走同一个处理逻辑
                boolean hasIntersection = false;
                // 1. 判断是否有与休息重叠的时间块
                for (TimeBucketStd timeBucket : timeBucketList) {
                    // A bucket counts as rest time when its shift time-bucket sequence ID equals
                    // PD_1030_01_01_S; one such bucket is enough.
                    if (timeBucket.getShiftTimeBucketSeqId().equals(PreDataShiftPeriod.PD_1030_01_01_S)) {
                        // 有含休息时段
                        hasIntersection = true;
                        break;
                    }
                }
                if (hasIntersection) {
                    // desTimes is in hours; 0.5 gives 1800 seconds, taken once from the group
                    // total.
                    BigDecimal deductTime = overtimeSub.getDesTimes().multiply(BigDecimal.valueOf(ONE_HOUR_TO_SECOND));
                    return getSubListTime(timeBucketList, attItemList, deductTime);
                }
                // Without rest time, nothing is deducted and every item gets the group total.
                return getSubListTime(timeBucketList, attItemList, BigDecimal.ZERO);
            }
            case "2": {
                // 含休息时间作为无效
                for (TimeBucketStd timeBucket : timeBucketList) {
                    // 判断是否含有休息时段
                    if (timeBucket.getShiftTimeBucketSeqId().equals(PreDataShiftPeriod.PD_1030_01_01_S)) {
                        // 含休息时段
                        TimeBucket copy = timeBucket.unwrapAndCopy();
                        // The copy is marked invalid for its whole duration and added before
                        // subTimeBucketWholeTime runs, so that method skips the matching bucket.
                        copy.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(copy.getDurationOfSecond()), shiftTableSingle, attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate))));
                        tieDataNodeList.add(copy);
                    }
                }
                // 执行累减
                subTimeBucketWholeTime(timeBucketList, attItemList);
                return Lists.newArrayList();
            }
            case "4": {
                AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
                // 含有休息时间且在加班单范围内的时间块无效
                for (TimeBucketStd timeBucket : timeBucketList) {

                    // The overtime bill ID comes from the bucket's attendance bill tag. It is
                    // looked up in the bill time buckets taken from the context.
                    long otBillId = timeBucket.getAttendanceBillTag().getOtBillId();

                    AttBillTimeBucket attBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(otBillId);
                    // 判断时间是否在加班单范围内
                    if (attBillTimeBucket != null
                            && timeBucket.getShiftTimeBucketSeqId().equals(PreDataShiftPeriod.PD_1030_01_01_S)
                            && TimeBucketUtil.contain(attBillTimeBucket.getStartTime(),
                                    attBillTimeBucket.getEndTime(), timeBucket.getStartTime(),
                                    timeBucket.getEndTime())) {
                        // 含休息时段且在加班单范围内，则该时间段无效
                        invalTimeBucket(timeBucket.unwrapAndCopy());
                    }
                }
                // 执行累减
                subTimeBucketWholeTime(timeBucketList, attItemList);
                return Lists.newArrayList();
            }
            default:
                return Lists.newArrayList();
        }
    }


    /**
     * Takes subSeconds once from the whole group, at most the group's total. Example: buckets of
     * 3600 and 5400 seconds with subSeconds 1800 give one invalid value of 1800 and a value of 7200
     * for every deduction ID.
     */
    private List<AttItemValue> getSubListTime(List<TimeBucketStd> timeBucketList, List<Long> subList, BigDecimal subSeconds) {
        List<AttItemValue> subBucket = new LinkedList<>();
        // Total of the group's durations in seconds, summed as an int.
        int duration = 0;
        for (TimeBucketStd tb : timeBucketList) {
            duration += tb.getDurationOfSecond();
        }
        subSeconds = subSeconds.min(BigDecimal.valueOf(duration));
        // 减去无效的
        if (subSeconds.compareTo(BigDecimal.ZERO) > 0) {
            subBucket.add(
                    AttItemValue.builder().attItemInstance(InitHelper.createAttItem(
                                    chainDate,
                                    subSeconds,
                                    shiftTableSingle,
                                    attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)))
                            .parentDataNodes(timeBucketList.stream().map(TieDataNodeStd.class::cast).collect(Collectors.toList()))
                            .matchedRule(timeBucketList.get(0).getMatchedRule())
                            .evaluationRule(timeBucketList.get(0).getEvaluationRule())
                            .build());
        }
        // Each deduction ID gets the same value, so several IDs each carry the whole remainder.
        for (Long id : subList) {
            AttItemInstance item = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(duration).subtract(subSeconds), shiftTableSingle, attItemSpecData.getByBidAndDate(id, chainDate));
            subBucket.add(
                    AttItemValue.builder().attItemInstance(item)
                            .matchedRule(timeBucketList.get(0).getMatchedRule())
                            .evaluationRule(timeBucketList.get(0).getEvaluationRule())
                            .parentDataNodes(timeBucketList.stream().map(TieDataNodeStd.class::cast).collect(Collectors.toList()))
                            .build());
        }
        return subBucket;
    }

    /**
     * 获取实际
     *
     * @param timeBucketList
     * @param subList
     * @param subSeconds
     */
    private List<AttItemValue> getSubList(List<TimeBucketStd> timeBucketList, List<Long> subList, int subSeconds) {
        // Spends subSeconds across buckets in list order, marking deducted time invalid per
        // bucket. Example: 4000 seconds over buckets of 3600 and 1800 make the first fully invalid
        // and leave 400. The second then gets 400 invalid and 1400 for every item.
        List<AttItemValue> subBucket = new LinkedList<>();
        for (TimeBucketStd timeBucket : timeBucketList) {
            int duration = timeBucket.getDurationOfSecond();
            // A bucket no longer than what is left to deduct becomes wholly invalid and gets no
            // item values. With subSeconds 0, a zero-length bucket still takes this branch.
            if (duration <= subSeconds) {
                subBucket.add(
                        AttItemValue.builder()
                                .attItemInstance(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(duration),
                                        shiftTableSingle,
                                        attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)))
                                .parentDataNodes(Collections.singletonList(timeBucket))
                                .matchedRule(timeBucket.getMatchedRule())
                                .evaluationRule(timeBucket.getEvaluationRule())
                                .build());
                subSeconds -= duration;
                continue;
            }
            // A partial invalid value is made only while some deduction is left.
            if (subSeconds != 0) {
                subBucket.add(
                        AttItemValue.builder()
                                .attItemInstance(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(subSeconds), shiftTableSingle,
                                        attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate)))
                                .parentDataNodes(Collections.singletonList(timeBucket))
                                .matchedRule(timeBucket.getMatchedRule())
                                .evaluationRule(timeBucket.getEvaluationRule())
                                .build());
            }
            // After the first partly deducted bucket, subSeconds stays 0, so every later bucket
            // goes fully to the deduction items.
            duration -= subSeconds;
            subSeconds = 0;
            subBucket.addAll(dropUserAttItem(subList, duration, Collections.singletonList(timeBucket)));
        }
        return subBucket;
    }


    /**
     * 按累减项目生成考勤项目值
     *
     * @param subList
     * @param seconds
     */
    private List<AttItemValue> dropUserAttItem(List<Long> subList, int seconds, List<TimeBucketStd> parentDataNodes) {
        // Makes one value per deduction ID, each holding the given seconds. Rule and evaluation
        // rule come from the first parent, so the parent list must not be empty. An empty ID list
        // gives an empty result.
        List<AttItemValue> attItemValues = new LinkedList<>();
        for (Long id : subList) {
            AttItemInstance item = InitHelper.createAttItem(chainDate, BigDecimal.valueOf(seconds), shiftTableSingle, attItemSpecData.getByBidAndDate(id, chainDate));
            attItemValues.add(
                    AttItemValue.builder().attItemInstance(item)
                            .matchedRule(parentDataNodes.get(0).getMatchedRule())
                            .evaluationRule(parentDataNodes.get(0).getEvaluationRule())
                            .parentDataNodes(parentDataNodes.stream().map(TieDataNodeStd.class::cast).collect(Collectors.toList())).build());
        }
        return attItemValues;
    }
}
