/* Stand-in for the platform SDK's exception-evaluation plug-in interface (can't be had): the module only loads it; no member is called. */
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

public interface ExEvaluatorExpService {
}
