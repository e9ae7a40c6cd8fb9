/* Stand-in for the sibling module's preset data-source config ids (can't be had): fixed id, the number in its name. */
package kd.wtc.wtbs.common.predata.wtbd;

public class PreDasoConf {
    public static final Long PD_1090_S = 1090L;
}
