/*
 * Adapts an internal ShiftSession to the SDK ShiftSessionExt interface by forwarding every call to
 * the wrapped session. Enum-typed settings are handed out as their code strings, while times,
 * punch requirements and duration pass through unchanged.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.wtc.wtes.business.model.ShiftSession;

public class ShiftSessionExtImpl implements ShiftSessionExt {

    private ShiftSession shiftSession;

    public ShiftSessionExtImpl(ShiftSession shiftSession) {
        this.shiftSession = shiftSession;
    }

    @Override
    public long getId() {
        return shiftSession.getId();
    }

    /**
     * 开始基准日类型
     */
    @Override
    public String getStartRefDateType(){
        // The enum's code string is returned instead of the enum, as getOutWorkType and
        // getEndRefDateType also do.
        return shiftSession.getStartRefDateType().code;
    }

    /**
     * 外出方式
     */
    @Override
    public String getOutWorkType() {
        return shiftSession.getOutWorkType().code;
    }

    /**
     * 开始时间
     */
    @Override
    public LocalTime getStartTime() {
        return shiftSession.getStartTime();
    }

    /**
     * 是否必须签到
     */
    @Override
    public boolean isRequiredPunchIn() {
        return shiftSession.isRequiredPunchIn();
    }

    /**
     * 结束基准日类型
     */
    @Override
    public String getEndRefDateType(){
        return shiftSession.getEndRefDateType().code;
    }


    /**
     * 结束时间
     */
    @Override
    public LocalTime getEndTime(){
        return shiftSession.getEndTime();
    }

    /**
     * 是否必须签退
     */
    @Override
    public boolean isRequiredPunchOut(){
        return shiftSession.isRequiredPunchOut();
    }

    @Override
    public int getDurationInSeconds() {
        // Duration is reported in seconds as an int.
        return shiftSession.getDurationInSeconds();
    }

    @Override
    public LocalDateTime getAbsoluteShiftEndDate(LocalDate checkDate) {
        // The absolute date-time for the given check date is computed by the wrapped session; this
        // wrapper only forwards the date.
        return shiftSession.getAbsoluteShiftEndDate(checkDate);
    }

    @Override
    public LocalDateTime getAbsoluteShiftStartDate(LocalDate checkDate) {
        return shiftSession.getAbsoluteShiftStartDate(checkDate);
    }
}
