/* Stand-in for the sibling module's preset attendance item ids (can't be had): fixed ids, the number in each name. */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDataAttItem {
    public static final Long PD_AT_1020 = 1020L;
    public static final Long PD_AT_1040 = 1040L;
}
