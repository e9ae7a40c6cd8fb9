/*
 * Computes whole-year seniority for one employee from date intervals grouped by type, and lists
 * the days in a range on which it rises. The constructor sorts a copy of each type's intervals
 * once, which lets ageInDate stop at the first interval starting after the target date. Both
 * getTypeAgeInDate and computeChangeDay go through ageInDate, the latter once per day of the
 * range.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;

/**
 * 一个员工计算工龄用的日期区间, 按类别: socialWork(社会工龄, 参加工作起), companyWork(司龄, 入司起).
 * 某日的工龄按到该日为止各区间累计的天数算整年: 把累计天数从该日往前推得到等效起算日, 再数到该日的整年数,
 * 连续一个区间时就是周年数
 */
public class EmployeeDateRecorder {

    public static final String SOCIAL_WORK = "socialWork";
    public static final String COMPANY_WORK = "companyWork";

    private final long employeeId;
    /** 类别 -> 区间(按开始日期升序) */
    private final Map<String, List<DatePeriod>> periodMap;

    public EmployeeDateRecorder(long employeeId, Map<String, List<DatePeriod>> periodMap) {
        this.employeeId = employeeId;
        // Copies each input list before sorting, so the caller's lists keep their order; an
        // interval with a null start date makes the sort throw.
        this.periodMap = new HashMap<>(4);
        periodMap.forEach((type, periods) -> {
            List<DatePeriod> sorted = new ArrayList<>(periods);
            sorted.sort(Comparator.comparing(DatePeriod::getStartDate));
            this.periodMap.put(type, sorted);
        });
    }

    public long getEmployeeId() {
        return employeeId;
    }

    /** 该类别的区间, 按开始日期升序 */
    public List<DatePeriod> getPeriods(String type) {
        return periodMap.getOrDefault(type, Collections.emptyList());
    }

    /** 社会工龄区间, 按开始日期升序 */
    public List<DatePeriod> getSocialWorkDPListAsc() {
        return periodMap.getOrDefault(SOCIAL_WORK, Collections.emptyList());
    }

    /** 该类别在某日的整年工龄, 没有区间时为0 */
    public long getTypeAgeInDate(String type, Date date) {
        return ageInDate(type, WTCDateUtils.toLocalDate(date));
    }

    /**
     * [start, end]内该类别工龄整年数增加的日子, 每天带上当天起的新工龄
     */
    public List<QuotaChageDay> computeChangeDay(String type, Date start, Date end) {
        List<QuotaChageDay> changeDays = new ArrayList<>(2);
        // With no intervals every age is 0, so no rise can occur.
        if (periodMap.getOrDefault(type, Collections.emptyList()).isEmpty()) {
            return changeDays;
        }
        LocalDate endDate = WTCDateUtils.toLocalDate(end);
        LocalDate day = WTCDateUtils.toLocalDate(start);
        long preAge = ageInDate(type, day);
        // Begins the day after start and compares each day with the one before, so a rise falling
        // on start itself is not listed; the cost is one age computation per day.
        for (day = day.plusDays(1); !day.isAfter(endDate); day = day.plusDays(1)) {
            long age = ageInDate(type, day);
            if (age > preAge) {
                changeDays.add(new QuotaChageDay(type, WTCDateUtils.toDate(day), (int) age));
            }
            preAge = age;
        }
        return changeDays;
    }

    private long ageInDate(String type, LocalDate date) {
        long days = 0;
        for (DatePeriod period : periodMap.getOrDefault(type, Collections.emptyList())) {
            LocalDate periodStart = WTCDateUtils.toLocalDate(period.getStartDate());
            if (periodStart.isAfter(date)) {
                break;
            }
            LocalDate periodEnd = period.getEndDate() == null ? date : WTCDateUtils.toLocalDate(period.getEndDate());
            // A closed interval ending before the date counts its end day too, while one that is
            // open or ends on or after the date counts up to the day before the date: an interval
            // from D to D+9 seen from D+20 adds 10 days.
            LocalDate until = periodEnd.isBefore(date) ? periodEnd.plusDays(1) : date;
            days += ChronoUnit.DAYS.between(periodStart, until);
        }
        // Moves the date back by the total days and counts whole years between the two: 400 days
        // gives 1, 800 days gives 2.
        return ChronoUnit.YEARS.between(date.minusDays(days), date);
    }

    /**
     * 一段日期区间, 结束日期为空表示至今
     */
    public static class DatePeriod {
        private final Date startDate;
        private final Date endDate;

        public DatePeriod(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
}
