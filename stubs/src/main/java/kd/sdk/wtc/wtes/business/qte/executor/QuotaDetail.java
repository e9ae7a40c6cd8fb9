/* Stand-in for the platform SDK's quota detail seen by plug-ins (can't be had). */
package kd.sdk.wtc.wtes.business.qte.executor;

public interface QuotaDetail {
}
