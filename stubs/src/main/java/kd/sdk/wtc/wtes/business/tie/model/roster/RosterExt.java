/* Stand-in for the platform SDK's plug-in view of a day's roster (can't be had): no member is called. */
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface RosterExt {
}
