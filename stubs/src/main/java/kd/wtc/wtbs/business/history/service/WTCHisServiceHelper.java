/* Stand-in for the sibling module's history-data helper (can't be had): the filter for valid history versions (iscurrentversion = "0", datastatus "1" in force or "2" ended) and the time sequence of a version row (id, boid, number, bsed, bsled). */
package kd.wtc.wtbs.business.history.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

public class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    public static QFilter validQFilter() {
        QFilter filter = new QFilter("iscurrentversion", "=", "0");
        filter.and("datastatus", "in", Arrays.asList("1", "2"));
        return filter;
    }

    /** The time sequence of one history version row. */
    public static TimeSeqInfoImpl timeSeqInfo(DynamicObject row) {
        return new TimeSeqInfoImpl(row.getLong("id"), row.getLong("boid"), row.getString("number"),
                toLocalDate(row.getDate("bsed")), toLocalDate(row.getDate("bsled")));
    }

    private static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
