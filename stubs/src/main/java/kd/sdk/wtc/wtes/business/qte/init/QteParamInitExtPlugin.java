/* Stand-in for the platform SDK's quota init plug-in interface (can't be had): called after each init step. */
package kd.sdk.wtc.wtes.business.qte.init;

public interface QteParamInitExtPlugin {

    void afterParamInit(AfterQteParamInitEvent event);
}
