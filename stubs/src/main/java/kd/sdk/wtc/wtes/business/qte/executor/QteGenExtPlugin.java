/* Stand-in for the platform SDK's quota generation plug-in interface (can't be had): called after a generation step with the details it produced. */
package kd.sdk.wtc.wtes.business.qte.executor;

public interface QteGenExtPlugin {

    void afterGenEvaluate(AfterQteGenEvaluateEvent event);
}
