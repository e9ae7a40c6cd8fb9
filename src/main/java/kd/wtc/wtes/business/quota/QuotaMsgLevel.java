/*
 * Severity of a message raised while a quota line or chain runs.
 */
package kd.wtc.wtes.business.quota;

public enum QuotaMsgLevel {
    INFO,
    WARNING,
    ERROR
}
