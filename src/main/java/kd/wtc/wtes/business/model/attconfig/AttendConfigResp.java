/*
 * Mutable result bean for one file bo on one date: whether the day is an attendance day, plus the
 * should-attend duration and day count.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 考勤配置计算结果: 当天是否应出勤, 应出勤时长(秒)和天数
 */
public class AttendConfigResp {
    private long boId;
    private LocalDate date;
    /**
     * Defaults to false, so a fresh response reads as a non-attendance day.
     */
    private boolean ifAttendDay;
    /**
     * Null until set. Nothing here ties it to ifAttendDay, so a caller may see a value on a
     * non-attendance day or null on an attendance day.
     */
    private BigDecimal attendHour;
    private BigDecimal attendDay;

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public boolean isIfAttendDay() {
        return ifAttendDay;
    }

    public void setIfAttendDay(boolean ifAttendDay) {
        this.ifAttendDay = ifAttendDay;
    }

    public BigDecimal getAttendHour() {
        return attendHour;
    }

    public void setAttendHour(BigDecimal attendHour) {
        this.attendHour = attendHour;
    }

    public BigDecimal getAttendDay() {
        return attendDay;
    }

    public void setAttendDay(BigDecimal attendDay) {
        this.attendDay = attendDay;
    }
}
