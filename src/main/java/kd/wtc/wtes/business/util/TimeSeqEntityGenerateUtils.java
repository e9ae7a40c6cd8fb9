/*
 * Validity filters and time-sequence info of versioned base data (bsed = valid from, bsled = valid to).
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeSeqEntityGenerateUtils {

    private TimeSeqEntityGenerateUtils() {
    }

    /** Versions valid somewhere in [fromDate, toDate]. */
    public static QFilter[] getQueryCondition(LocalDate fromDate, LocalDate toDate) {
        return new QFilter[] {new QFilter("bsed", "<=", WTCDateUtils.toDate(toDate)),
                new QFilter("bsled", ">=", WTCDateUtils.toDate(fromDate))};
    }

    /** Versions of the given boids valid somewhere in [fromDate, toDate]. */
    public static QFilter[] getQueryCondition(Set<Long> boIds, LocalDate fromDate, LocalDate toDate) {
        return new QFilter[] {new QFilter("boid", "in", boIds),
                new QFilter("bsed", "<=", WTCDateUtils.toDate(toDate)),
                new QFilter("bsled", ">=", WTCDateUtils.toDate(fromDate))};
    }

    public static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dy) {
        return new TimeSeqInfoImpl(dy.getLong("id"), dy.getLong("boid"), dy.getString("number"),
                WTCDateUtils.toLocalDate(dy.getDate("bsed")), WTCDateUtils.toLocalDate(dy.getDate("bsled")));
    }
}
