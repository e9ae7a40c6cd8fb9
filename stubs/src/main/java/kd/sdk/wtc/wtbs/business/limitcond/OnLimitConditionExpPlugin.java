/* Stand-in for the platform SDK's limit-condition plug-in interface (can't be had): the module only loads it and passes it on; no member is called. */
package kd.sdk.wtc.wtbs.business.limitcond;

public interface OnLimitConditionExpPlugin {
}
