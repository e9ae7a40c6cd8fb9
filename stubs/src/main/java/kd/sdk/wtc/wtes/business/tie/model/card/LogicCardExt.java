/* Stand-in for the platform SDK's extension view LogicCardExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.model.card;

import java.time.LocalDateTime;

public interface LogicCardExt {

    long getAttPersonId();

    LocalDateTime getEffectiveCardPoint();

    LocalDateTime getCardPointSupposed();

    Long getTimeZoneId();

    int getTimeDiff();
}
