/*
 * Shared builders for the calculation steps. createAttItem turns seconds into an item value whose
 * day amount is converted through the date's shift. createDayBucket stamps a time pair with shift
 * date, shift and date attribute. getHisDyArr loads the versions of base data that are valid in a
 * date range.
 */
package kd.wtc.wtes.business.executor.common;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 计算步骤共用的小工具: 生成时间对和项目值、查询基础资料的历史版本
 */
public final class InitHelper {

    private InitHelper() {
    }

    /**
     * 按秒数生成项目值, 天数按当日班次折算(没有班次时为0)
     */
    public static AttItemInstance createAttItem(LocalDate chainDate, BigDecimal seconds, ShiftTableSingle shiftTableSingle, AttItemSpec attItemSpec) {
        // A missing shift table and a date without a shift both give a day amount of zero rather
        // than an error.
        ShiftSpec shiftSpec = shiftTableSingle == null ? null : shiftTableSingle.getShiftSpec(chainDate);
        BigDecimal day = shiftSpec == null ? BigDecimal.ZERO : shiftSpec.secondsToDays(seconds);
        return new AttItemInstance(attItemSpec, seconds, day, seconds, null);
    }

    /**
     * 计算日期上的时间对, 记班次日期、当日班次和日期属性
     */
    public static TimeBucket createDayBucket(LocalDateTime startTime, LocalDateTime endTime, LocalDate chainDate, ShiftTableSingle shiftTable) {
        // shiftTable must not be null; unlike createAttItem, this method reads it without a check.
        TimeBucket bucket = new TimeBucket(startTime, endTime);
        bucket.setShiftDate(chainDate);
        bucket.setShiftSpec(shiftTable.getShiftSpec(chainDate));
        bucket.setDateAttribute(shiftTable.getDateAttribute(chainDate));
        return bucket;
    }

    /**
     * Overload for whole seconds: 3600 becomes BigDecimal 3600 and then goes through the same
     * conversion.
     */
    public static AttItemInstance createAttItem(LocalDate chainDate, long seconds, ShiftTableSingle shiftTableSingle, AttItemSpec attItemSpec) {
        return createAttItem(chainDate, BigDecimal.valueOf(seconds), shiftTableSingle, attItemSpec);
    }

    /**
     * 查询基础资料在 [startDate, endDate] 内有效的历史版本(id 为0的忽略)
     *
     * @param number 实体编码
     * @param boIdSet 业务id
     */
    public static DynamicObject[] getHisDyArr(String number, Set<Long> boIdSet, LocalDate startDate, LocalDate endDate) {
        // Null and zero ids are dropped. If nothing remains, an empty array is returned without a
        // query, so callers may pass sets that hold no usable ids.
        Set<Long> ids = boIdSet.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper(number).loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(ids, startDate, endDate));
    }
}
