/*
 * Describes one session of a shift by a start and end time of day, each tied to a reference-day
 * type relative to the shift date, plus punch requirements and a work type that defaults to WORK.
 * The absolute start and end are computed on demand from a given shift date by adding the day
 * offset of each reference type, and the duration is derived the same way on a fixed base day. The
 * punch flags have no constructor parameter and are set only through their setters.
 */
package kd.wtc.wtes.business.model;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtes.business.model.shift.OutWorkType;

/**
 * 班次的一个班段：起止时间（相对班次日期的参考日）、类型与打卡要求
 */
public class ShiftSession {

    private long id;
    private RefDateType startRefDateType;
    private LocalTime startTime;
    private RefDateType endRefDateType;
    private LocalTime endTime;
    private boolean requiredPunchIn;
    private boolean requiredPunchOut;
    private OutWorkType outWorkType = OutWorkType.WORK;

    public ShiftSession() {
    }

    public ShiftSession(long id, RefDateType startRefDateType, LocalTime startTime, RefDateType endRefDateType,
            LocalTime endTime, OutWorkType outWorkType) {
        this.id = id;
        this.startRefDateType = startRefDateType;
        this.startTime = startTime;
        this.endRefDateType = endRefDateType;
        this.endTime = endTime;
        this.outWorkType = outWorkType;
    }

    /**
     * 参考日相对班次日期的天数偏移：次日+1，前一日-1，当日0
     */
    public static int dayOffset(RefDateType refDateType) {
        // Only NEXTDAY moves the day, by one; every other reference type, and null, gives 0.
        return refDateType == RefDateType.NEXTDAY ? 1 : 0;
    }

    public LocalDateTime getAbsoluteShiftStartDate(LocalDate shiftDate) {
        // Example: shift date D with start reference NEXTDAY and start time 01:00 gives D+1 at
        // 01:00; startTime must not be null here.
        return LocalDateTime.of(shiftDate.plusDays(dayOffset(startRefDateType)), startTime);
    }

    public LocalDateTime getAbsoluteShiftEndDate(LocalDate shiftDate) {
        return LocalDateTime.of(shiftDate.plusDays(dayOffset(endRefDateType)), endTime);
    }

    public int getDurationInSeconds() {
        LocalDate base = LocalDate.of(2000, 1, 1);
        // Using one base date for both ends means only the offsets and times matter: a start of
        // 22:00 on the same day to an end of 06:00 on the next day is 8 hours, 28800 seconds; the
        // long is narrowed to int.
        return (int) Duration.between(getAbsoluteShiftStartDate(base), getAbsoluteShiftEndDate(base)).getSeconds();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public RefDateType getStartRefDateType() {
        return startRefDateType;
    }

    public void setStartRefDateType(RefDateType startRefDateType) {
        this.startRefDateType = startRefDateType;
    }

    public LocalTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalTime startTime) {
        this.startTime = startTime;
    }

    public RefDateType getEndRefDateType() {
        return endRefDateType;
    }

    public void setEndRefDateType(RefDateType endRefDateType) {
        this.endRefDateType = endRefDateType;
    }

    public LocalTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalTime endTime) {
        this.endTime = endTime;
    }

    public boolean isRequiredPunchIn() {
        return requiredPunchIn;
    }

    public void setRequiredPunchIn(boolean requiredPunchIn) {
        this.requiredPunchIn = requiredPunchIn;
    }

    public boolean isRequiredPunchOut() {
        return requiredPunchOut;
    }

    public void setRequiredPunchOut(boolean requiredPunchOut) {
        this.requiredPunchOut = requiredPunchOut;
    }

    public OutWorkType getOutWorkType() {
        return outWorkType;
    }

    public void setOutWorkType(OutWorkType outWorkType) {
        this.outWorkType = outWorkType;
    }
}
