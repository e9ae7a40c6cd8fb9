/* Stand-in for the platform SDK's plug-in view of a day's roster (can't be had): the day's shift as the plug-in reads it. */
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface RosterExt {

    String getShiftNumber();

    boolean isOff();
}
