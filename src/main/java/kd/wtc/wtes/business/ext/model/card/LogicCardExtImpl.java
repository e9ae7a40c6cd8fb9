/*
 * Read-only SDK view of an internal LogicCard for one attendance person: each getter forwards to
 * the wrapped card, exposing its effective and supposed card points, time zone id and time
 * difference without conversion.
 */
package kd.wtc.wtes.business.ext.model.card;

import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.wtc.wtes.business.model.LogicCard;

public class LogicCardExtImpl implements LogicCardExt {

    private LogicCard logicCard;

    public LogicCardExtImpl(LogicCard logicCard) {
        this.logicCard = logicCard;
    }


    @Override
    public long getAttPersonId() {
        return logicCard.getAttPersonId();
    }

    @Override
    public LocalDateTime getEffectiveCardPoint() {
        return logicCard.getEffectiveCardPoint();
    }

    @Override
    public LocalDateTime getCardPointSupposed() {
        return logicCard.getCardPointSupposed();
    }

    @Override
    public Long getTimeZoneId() {
        return logicCard.getTimeZoneId();
    }

    @Override
    public int getTimeDiff() {
        return logicCard.getTimeDiff();
    }
}
