/*
 * Sums the attendance record values of one attendance item for the chain's current attendance file
 * over a date range, using the record table that the run put into the chain's init params under
 * QT_ATT_RECORD_DETAIL.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * 考勤记录汇总: 当前考勤档案在一段日期内某考勤项目的合计值
 */
public final class AttRcordSummaryUtils {

    private AttRcordSummaryUtils() {
    }

    /**
     * 当前考勤档案bo在[startDate, endDate]内该项目的考勤记录值合计; 没有考勤记录数据时为0
     */
    public static BigDecimal getAttRcordSummary(QuotaContextStd context, long attItemId, Date startDate, Date endDate) {
        AttRecordDetailHolder holder = (AttRecordDetailHolder) context.getInitParam("QT_ATT_RECORD_DETAIL");
        if (holder == null || holder.getAttRecordDetailTable() == null) {
            return BigDecimal.ZERO;
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // Dates are turned into LocalDate before the lookup, so any time of day on startDate or
        // endDate plays no part.
        return holder.getAttRecordDetailTable().sumByAttFileBoId(attFileModel.getBid(), attItemId,
                WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate));
    }
}
