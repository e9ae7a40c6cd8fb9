/* Stand-in for the sibling module's time-sequenced business object (can't be had): the versions of one business object, picked by date from their [bsed, blsed] ranges; a non-time-sequenced object has one version valid every day. */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeSeqBo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> versions;
    private final boolean timeSeq;

    protected TimeSeqBo(List<T> versions, boolean timeSeq) {
        List<T> list = versions == null ? new ArrayList<>() : new ArrayList<>(versions);
        if (timeSeq) {
            list.sort(Comparator.comparing(TimeSeqBo::bsedOf, Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        this.versions = list;
        this.timeSeq = timeSeq;
    }

    public static <T> TimeSeqBo<T> ofMultiTimeSeq(List<T> versions) {
        return new TimeSeqBo<>(versions, true);
    }

    public static <T> TimeSeqBo<T> ofNonTimeSeq(T version) {
        return new TimeSeqBo<>(Collections.singletonList(version), false);
    }

    /** The version valid on the date, or null when none is. */
    public T getVersionByDate(LocalDate date) {
        for (T version : versions) {
            if (!timeSeq || covers(version, date, date)) {
                return version;
            }
        }
        return null;
    }

    /** The versions whose range overlaps [startDate, endDate], ordered by start date. */
    public List<T> getVersionsBetweenDate(LocalDate startDate, LocalDate endDate) {
        List<T> result = new ArrayList<>();
        for (T version : versions) {
            if (!timeSeq || covers(version, startDate, endDate)) {
                result.add(version);
            }
        }
        return result;
    }

    /** The business object id shared by the versions (0 when there is none). */
    public long getBid() {
        for (T version : versions) {
            if (version instanceof TimeSeqVersion) {
                return ((TimeSeqVersion) version).getBid();
            }
        }
        return 0L;
    }

    /** The business object's own (latest) version, or null when there is none. */
    public T getBoVersion() {
        return versions.isEmpty() ? null : versions.get(versions.size() - 1);
    }

    public boolean isEmpty() {
        return versions.isEmpty();
    }

    private static LocalDate bsedOf(Object version) {
        TimeSeqInfo info = infoOf(version);
        return info == null ? null : info.getBsed();
    }

    private static TimeSeqInfo infoOf(Object version) {
        return version instanceof TimeSeqVersion ? ((TimeSeqVersion) version).getTimeSeqInfo() : null;
    }

    private static boolean covers(Object version, LocalDate from, LocalDate to) {
        TimeSeqInfo info = infoOf(version);
        if (info == null) {
            return true;
        }
        boolean startsInTime = info.getBsed() == null || to == null || !info.getBsed().isAfter(to);
        boolean endsInTime = info.getBlsed() == null || from == null || !info.getBlsed().isBefore(from);
        return startsInTime && endsInTime;
    }
}
