/* Stand-in for the platform SDK's travel-evaluation plug-in interface (can't be had): the module only loads it; no member is called. */
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

public interface TvlEvaluatorExpService {
}
