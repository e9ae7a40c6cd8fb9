/*
 * Immutable record of one valid punch for a person, keeping both the actual and the expected punch
 * time, plus a time zone id and an int time difference.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;

/**
 * 一次有效打卡: 人员、实际打卡时间、应打卡时间、时区及时差
 */
public class LogicCard {
    private final long attPersonId;
    private final LocalDateTime effectiveCardPoint;
    private final LocalDateTime cardPointSupposed;
    private final Long timeZoneId;
    private final int timeDiff;

    /**
     * All values are stored as given, with no null check on the times or the zone id.
     */
    public LogicCard(long attPersonId, LocalDateTime effectiveCardPoint, LocalDateTime cardPointSupposed,
                     Long timeZoneId, int timeDiff) {
        this.attPersonId = attPersonId;
        this.effectiveCardPoint = effectiveCardPoint;
        this.cardPointSupposed = cardPointSupposed;
        this.timeZoneId = timeZoneId;
        this.timeDiff = timeDiff;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDateTime getEffectiveCardPoint() {
        return effectiveCardPoint;
    }

    public LocalDateTime getCardPointSupposed() {
        return cardPointSupposed;
    }

    public Long getTimeZoneId() {
        return timeZoneId;
    }

    public int getTimeDiff() {
        return timeDiff;
    }
}
