/*
 * Builds the first time pairs of a person-day from the context alone: card points come from the
 * logic-card data and overtime buckets from the bill data. Every pair is made through
 * InitHelper.createDayBucket, so all of them share the same shift date, shift and date attribute.
 */
package kd.wtc.wtes.business.executor.rlra;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 取数步骤: 计算日期的有效打卡按时间排序, 依次两两成对(上班卡、下班卡)生成原始时间对; 落单的最后一张卡不成对.
 * 原始时间对没有父节点, 记原始考勤时长项目, 天数按当日班次折算.
 * 计算日期的加班单时间段(有起止时间)另成原始时间段, 标记加班单和加班类型, 不记项目
 */
public class RawTimeEvaluator implements TieEvaluatorStd {

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        LocalDate chainDate = context.getChainDate();
        ShiftTableSingle shiftTable = ContextUtil.getCurrentShiftTable(context);
        // Only each card's effective point is kept. Sorting puts the points in time order, so
        // consecutive points become start and end.
        List<LocalDateTime> points = ContextUtil.getLogicCardData(context).getByAttPersonIdAndDate(context.getAttPersonId(), chainDate)
                .stream().map(LogicCard::getEffectiveCardPoint).sorted().collect(Collectors.toList());
        List<TimeBucket> result = new ArrayList<>(points.size() / 2);
        // Stepping by two while i + 1 < size pairs points 0–1, 2–3 and so on. For example, 08:00,
        // 12:00, 13:00, 18:00 and 20:00 give 08:00–12:00 and 13:00–18:00, and 20:00 stays
        // unpaired.
        for (int i = 0; i + 1 < points.size(); i += 2) {
            TimeBucket bucket = InitHelper.createDayBucket(points.get(i), points.get(i + 1), chainDate, shiftTable);
            // The bucket's own duration in seconds goes to createAttItem, which also converts it
            // to days through the day's shift.
            bucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate,
                    BigDecimal.valueOf(bucket.getDurationOfSecond()), shiftTable,
                    ContextUtil.getAttItemSpecData(context).getByBidAndDate(PreDataAttItem.PD_AT_1020, chainDate))));
            result.add(bucket);
        }
        AttBillTimeBucketData billData = ContextUtil.getAttBillTimeBucketData(context);
        // Missing bill data is treated as no bills. Only buckets of type OT for this person and
        // date are read.
        for (AttBillTimeBucket bill : billData == null ? Collections.<AttBillTimeBucket>emptyList()
                : billData.getBillTimeBuckets(context.getAttPersonId(), "OT", chainDate)) {
            // Bills lacking either time are skipped, so every emitted bill bucket has both ends.
            if (bill.getStartTime() != null && bill.getEndTime() != null) {
                TimeBucket bucket = InitHelper.createDayBucket(bill.getStartTime(), bill.getEndTime(), chainDate, shiftTable);
                bucket.setAttendanceBillTag(new AttendanceBillTag().overTime(bill.getBillId(), bill.getBillType()));
                result.add(bucket);
            }
        }
        return TieDataResultStd.success(result);
    }
}
