/* Stand-in for the platform SDK's plug-in view of a time zone (can't be had): no member is called. */
package kd.sdk.wtc.wtes.business.tie.model.attfile;

public interface TimeZoneExt {
}
