/*
 * Item mapping for split time buckets: it drops break segments and attaches one raw
 * attendance-duration item to every remaining bucket. The day's shift table and the item spec data
 * both come from the context.
 */
package kd.wtc.wtes.business.executor.rlra.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 项目映射: 给每段时间记上考勤项目值
 */
public final class AttendItemUtils {

    private AttendItemUtils() {
    }

    /**
     * 休息段不记项目并去掉; 其他段按时长记入原始考勤时长项目, 天数按当日班次折算
     */
    public static List<TimeBucket> attendItemCal(TieContextStd context, List<TimeBucket> timeBuckets) {
        LocalDate chainDate = context.getChainDate();
        ShiftTableSingle shiftTable = ContextUtil.getCurrentShiftTable(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        // Removal happens in place, so the caller's list loses its break buckets, and the returned
        // list is that same object.
        timeBuckets.removeIf(bucket -> bucket.getShiftTimeBucketProperty() == ShiftTimeBucketPropertyEnum.BREAK);
        for (TimeBucket bucket : timeBuckets) {
            // Any items already on a bucket are replaced by this one-item list.
            bucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate,
                    BigDecimal.valueOf(bucket.getDurationOfSecond()), shiftTable,
                    attItemSpecData.getByBidAndDate(PreDataAttItem.PD_AT_1020, chainDate))));
        }
        return timeBuckets;
    }
}
