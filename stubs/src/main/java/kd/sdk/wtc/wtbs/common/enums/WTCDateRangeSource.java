/* Stand-in for the platform SDK's date-range source enum (can't be had): which business asks the date-range service (overtime plan). */
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCDateRangeSource {
    OTP
}
