/* Stand-in for the sibling module's preset attendance attribute ids (can't be had): fixed ids, the number in each name. */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataAttendAttr {
    public static final Long PD_1020_S = 1020L;
    public static final Long PD_1110_S = 1110L;
}
