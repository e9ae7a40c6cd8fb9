/* Stand-in for the sibling module's preset accounting stage-type ids (can't be had): fixed ids, each the number in its name. */
package kd.wtc.wtbs.common.predata.wtp;

public class PreDataAccountStageType {
    public static final Long PD_1020_S = 1020L;
    public static final Long PD_1030_S = 1030L;
    public static final Long PD_1040_S = 1040L;
    public static final Long PD_1050_S = 1050L;
    public static final Long PD_1060_S = 1060L;
    public static final Long PD_1080_S = 1080L;
    public static final Long PD_1120_S = 1120L;
    public static final Long PD_1130_S = 1130L;
}
