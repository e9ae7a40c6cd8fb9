/*
 * Models a shift as an ordered list of sessions plus a standard working time in seconds, which
 * sets the rate for converting between seconds and days. The first and last sessions drive the
 * boundary getters for the earliest start, the latest end and their reference-day types, with
 * fixed fallbacks when there are no sessions. Those getters rely on the list order and do not sort
 * it, so whoever sets the sessions must keep them in start order.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;

/**
 * 班次：班段、标准工时（秒）、全天/半天折算规则、休息班标记
 */
public class ShiftSpec {

    private long id;
    private String number;
    private boolean off;
    private boolean offNonPlan;
    /** 标准工时，秒 */
    private Integer standardTime = 0;
    /** 全天时长，小时 */
    private BigDecimal alldayhour = BigDecimal.ZERO;
    private ShiftMiddleRule shiftMiddleRule;
    /** 按开始时间排好序的班段 */
    private List<ShiftSession> shiftSessions = new ArrayList<>();

    public ShiftSpec() {
    }

    public ShiftSpec(long id, String number) {
        this.id = id;
        this.number = number;
    }

    /**
     * 秒数折算为天数：标准工时为一天
     */
    public BigDecimal secondsToDays(BigDecimal seconds) {
        // Guards null input and a null or zero standard time, returning 0 instead of dividing by
        // zero; with a standard time of 28800, 14400 seconds gives 0.500000, rounded half up to
        // six places.
        if (seconds == null || standardTime == null || standardTime == 0) {
            return BigDecimal.ZERO;
        }
        return seconds.divide(BigDecimal.valueOf(standardTime.longValue()), 6, RoundingMode.HALF_UP);
    }

    /**
     * 天数折算为秒数：一天为标准工时
     */
    public BigDecimal daysToSecondDecimal(BigDecimal days) {
        if (days == null || standardTime == null) {
            return BigDecimal.ZERO;
        }
        // No zero guard is needed here; 0.5 days with a standard time of 28800 gives 14400.0, its
        // scale taken from the input.
        return days.multiply(BigDecimal.valueOf(standardTime.longValue()));
    }

    public RefDateType getFirstRefDateType() {
        return shiftSessions.isEmpty() ? null : shiftSessions.get(0).getStartRefDateType();
    }

    public RefDateType getLastRefDateType() {
        return shiftSessions.isEmpty() ? null : shiftSessions.get(shiftSessions.size() - 1).getEndRefDateType();
    }

    public LocalTime getLastShiftTime() {
        // With no sessions this returns midnight (LocalTime.MIN) rather than null, unlike the two
        // reference-type getters.
        return shiftSessions.isEmpty() ? LocalTime.MIN : shiftSessions.get(shiftSessions.size() - 1).getEndTime();
    }

    /**
     * 班次在该日的最早上班时刻；无班段时为当日零点
     */
    public LocalDateTime getRealEarliestShiftTime(LocalDate shiftDate) {
        return shiftSessions.isEmpty() ? shiftDate.atStartOfDay() : shiftSessions.get(0).getAbsoluteShiftStartDate(shiftDate);
    }

    /**
     * 班次在该日的最晚下班时刻；无班段时为次日零点
     */
    public LocalDateTime getRealLastShiftTime(LocalDate shiftDate) {
        // Uses the last session's end, which falls on the next day when that end's reference type
        // is NEXTDAY.
        return shiftSessions.isEmpty() ? shiftDate.plusDays(1).atStartOfDay()
                : shiftSessions.get(shiftSessions.size() - 1).getAbsoluteShiftEndDate(shiftDate);
    }

    public LocalDateTime generateShiftEndTime(LocalDate shiftDate) {
        // Gives the same value as getRealLastShiftTime for the given date.
        return getRealLastShiftTime(shiftDate);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public Integer getStandardTime() {
        return standardTime;
    }

    public void setStandardTime(Integer standardTime) {
        this.standardTime = standardTime;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public void setAlldayhour(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }

    public ShiftMiddleRule getShiftMiddleRule() {
        return shiftMiddleRule;
    }

    public void setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    public List<ShiftSession> getShiftSessions() {
        return shiftSessions;
    }

    public void setShiftSessions(List<ShiftSession> shiftSessions) {
        this.shiftSessions = shiftSessions;
    }
}
