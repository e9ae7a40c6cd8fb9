/* Stand-in for the sibling module's preset accounting step ids (can't be had): fixed id, the number in its name. */
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAccountSteps {
    public static final Long PD_LE_1010_S = 1010L;
}
