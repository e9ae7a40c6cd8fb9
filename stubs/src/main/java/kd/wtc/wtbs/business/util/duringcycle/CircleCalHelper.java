/*
 * Stand-in for the sibling module's quota cycle calculation (can't be had): lists the cycles of a
 * cycle set from its anchor up to the cycle holding the end date.
 * Cycle set row: id, cycletype ("Y" years, "M" months, "D" days; default "Y"), cyclelength (units
 * per cycle, default 1). Cycle date row: cycrefdate.id (a reference date such as the hire date,
 * resolved in refDateMap) or else startmonth/startday (default 1/1) of a fixed calendar anchor,
 * which starts ten years before the end date. Cycles are numbered from 1; the attribution is the
 * start's year ("Y"), year-month ("M") or date ("D").
 */
package kd.wtc.wtbs.business.util.duringcycle;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.CircleRestVo;

public class CircleCalHelper {

    private static final int FIXED_ANCHOR_YEARS_BACK = 10;

    private CircleCalHelper() {
    }

    public static List<CircleRestVo> getCircle(DynamicObject cycSet, DynamicObject cycSetDate, Map<Long, Date> refDateMap, Date endDate) {
        if (cycSet == null || endDate == null) {
            throw new IllegalArgumentException("quota cycle set or end date missing");
        }
        LocalDate end = toLocal(endDate);
        String type = cycSet.getString("cycletype");
        type = type == null || type.isEmpty() ? "Y" : type;
        int length = Math.max(1, cycSet.getInt("cyclelength"));
        LocalDate start = anchor(cycSetDate, refDateMap, end);
        List<CircleRestVo> cycles = new ArrayList<>();
        int index = 1;
        while (!start.isAfter(end)) {
            LocalDate next = step(start, type, length);
            cycles.add(new CircleRestVo(cycSet.getLong("id"), index++, toDate(start), toDate(next.minusDays(1)), attribution(start, type)));
            start = next;
        }
        return cycles;
    }

    private static LocalDate anchor(DynamicObject cycSetDate, Map<Long, Date> refDateMap, LocalDate end) {
        if (cycSetDate != null) {
            long refDateId = cycSetDate.getLong("cycrefdate.id");
            if (refDateId != 0L) {
                Date refDate = refDateMap == null ? null : refDateMap.get(refDateId);
                if (refDate == null) {
                    throw new IllegalStateException("reference date " + refDateId + " of the quota cycle is missing");
                }
                return toLocal(refDate);
            }
        }
        int month = cycSetDate == null || cycSetDate.getInt("startmonth") == 0 ? 1 : cycSetDate.getInt("startmonth");
        int day = cycSetDate == null || cycSetDate.getInt("startday") == 0 ? 1 : cycSetDate.getInt("startday");
        return LocalDate.of(end.getYear() - FIXED_ANCHOR_YEARS_BACK, month, day);
    }

    private static LocalDate step(LocalDate start, String type, int length) {
        switch (type) {
            case "M":
                return start.plusMonths(length);
            case "D":
                return start.plusDays(length);
            default:
                return start.plusYears(length);
        }
    }

    private static String attribution(LocalDate start, String type) {
        switch (type) {
            case "M":
                return start.format(DateTimeFormatter.ofPattern("yyyy-MM"));
            case "D":
                return start.toString();
            default:
                return String.valueOf(start.getYear());
        }
    }

    private static LocalDate toLocal(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
