/* Stand-in for the platform SDK's quota-calculation request seen by plug-ins (can't be had): no member is called. */
package kd.sdk.wtc.wtes.business.qte;

public interface QteRequest {
}
