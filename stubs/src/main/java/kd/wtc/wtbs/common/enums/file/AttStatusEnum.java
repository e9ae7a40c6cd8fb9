/* Stand-in for the sibling module's attendance status of a file tag (can't be had): code stored in atttag.attendstatus. */
package kd.wtc.wtbs.common.enums.file;

public enum AttStatusEnum {
    ATT_STOP("stop");

    private final String code;

    AttStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
