/*
 * Produces each person's bill time buckets for the request: it builds the shift table by running
 * the roster initializer on the same request, lets AttBillTimeBucketUtil split the bills against
 * it, and groups the buckets by attendance person.
 */
package kd.wtc.wtes.business.init;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;

/**
 * 考勤核算-单据时间段初始化: 人员在日期范围内已审核的加班、休假、出差单按排班拆成的时间段(AttBillTimeBucketUtil),
 * 按考勤人分组; 排班由 TieInitializerRoster 读取(初始化器并行执行, 不能取别的初始化结果)
 */
public class TieInitializerBillTimeBucket implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        // The cast assumes the roster initializer's init data is a ShiftTable; any other type
        // throws ClassCastException.
        ShiftTable shiftTable = (ShiftTable) new TieInitializerRoster().init(initRequest).getInitData();
        // groupingBy creates keys only for persons with at least one bucket, so persons without
        // bills are absent from the map.
        Map<Long, List<AttBillTimeBucket>> personBuckets = AttBillTimeBucketUtil.listByAttPersonIdAndRangeDate(initRequest, shiftTable)
                .stream().collect(Collectors.groupingBy(AttBillTimeBucket::getAttPersonId));
        return InitParamResult.success(new AttBillTimeBucketData(personBuckets));
    }

    @Override
    public String category() {
        return "BILL_TIME_BUCKET";
    }
}
