/* Stand-in for the sibling module's bill incremental-calculation outcomes (can't be had): code stored in the log row and its description. */
package kd.wtc.wtbs.common.enums;

public enum BillIncrCalcResultEnum {
    TIMEOUT("TIMEOUT", "lock wait timed out"),
    UNAUDITED("UNAUDITED", "bill is not audited"),
    IN_CALC("IN_CALC", "bill is already being calculated"),
    EXCEPTION("EXCEPTION", "calculation failed: ");

    public final String CODE;
    private final String desc;

    BillIncrCalcResultEnum(String code, String desc) {
        this.CODE = code;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
