/* Stand-in for the platform SDK's plug-in view of a time bucket (can't be had): no member is called. */
package kd.sdk.wtc.wtes.business.tie.model.timebucket;

public interface TimeBucketExt {
}
