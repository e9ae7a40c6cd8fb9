/* Stand-in for the platform SDK's date-range rule plug-in interface (can't be had): the module only loads it; no member is called. */
package kd.sdk.wtc.wtbs.business.datarange;

public interface DateRangeRuleExpPlugin {
}
