package kd.wtc.wtes.business.init;

import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;

/**
 * 考勤核算-单据时间段初始化: 计算人员在日期范围内已审核单据(加班、休假、出差)的时间段, 按考勤人分组;
 * 休假和出差单按人员的排班拆分
 */
public class TieInitializerBillTimeBucket implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        ShiftTable shiftTable = (ShiftTable) new TieInitializerRoster().init(initRequest).getInitData();
        return InitParamResult.success(new AttBillTimeBucketData(AttBillTimeBucketUtil.listByAttPersonIdAndRangeDate(initRequest, shiftTable)
                .stream().collect(Collectors.groupingBy(AttBillTimeBucket::getAttPersonId))));
    }

    @Override
    public String category() {
        return "BILL_TIME_BUCKET";
    }
}
