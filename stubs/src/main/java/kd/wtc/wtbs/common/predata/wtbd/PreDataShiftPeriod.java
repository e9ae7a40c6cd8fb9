/* Stand-in for the sibling module's preset shift-period ids (can't be had): fixed id, the digits in its name. */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataShiftPeriod {
    public static final Long PD_1030_01_01_S = 10300101L;
}
