/* Stand-in for the platform SDK's plug-in view of a person's rosters by date (can't be had). */
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.time.LocalDate;

public interface RosterExtMap {

    RosterExt getByDate(LocalDate date);
}
