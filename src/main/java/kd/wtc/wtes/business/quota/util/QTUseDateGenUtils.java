/*
 * Builds the usable date range of a generated quota as a map keyed startDate and endDate, with
 * both values taken unchanged from the generation start and end dates.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * 额度使用期间的生成
 */
public final class QTUseDateGenUtils {

    private QTUseDateGenUtils() {
    }

    /**
     * 额度的使用开始/结束日期, 键 "startDate"/"endDate": 规则的使用配置不带日期设置, 额度自生成开始日起可用至生成结束日
     */
    public static Map<String, Date> getUseDate(Date genStartDate, Date genEndDate, QuotaContextStd context, QTCalRule qtCalRule) {
        // Capacity 4 holds the two entries below the default load factor, so the map never
        // resizes.
        Map<String, Date> useDate = new HashMap<>(4);
        useDate.put("startDate", genStartDate);
        useDate.put("endDate", genEndDate);
        return useDate;
    }
}
