/* Stand-in for the sibling module's attendance-file plan kinds (can't be had): sign and the entity number holding each plan's file assignments. */
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {
    OTP("OTP", "wtp_attfileotplan"),
    VP("VP", "wtp_attfilevaplan"),
    TP("TP", "wtp_attfiletpplan"),
    QTP("QTP", "wtp_attfileqtplan");

    private final String sign;
    private final String entityNumber;

    AttFilePlanEnum(String sign, String entityNumber) {
        this.sign = sign;
        this.entityNumber = entityNumber;
    }

    public String getSign() {
        return sign;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
