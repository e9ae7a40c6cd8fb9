/* Stand-in for the platform SDK's marker of init data that plug-ins may extend (can't be had). */
package kd.sdk.wtc.wtbs.common.model;

public interface Extendable {
}
