/*
 * Maps a compensation type base-data number to its integer type. form matches numbers exactly, and
 * null or unmatched input gives UNKNOWN with type 0.
 */
package kd.wtc.wtes.business.util;

/**
 * 加班补偿方式: 以补偿方式基础资料的编码对应补偿类型值
 */
public enum CompenTypeEnum {
    /** 加班费 */
    PAY("1010_S", 1),
    /** 调休 */
    REST("1020_S", 2),
    /** 不补偿 */
    NONE("1030_S", 3),
    /** 未知的编码 */
    UNKNOWN(null, 0);

    private final String number;
    private final int type;

    CompenTypeEnum(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static CompenTypeEnum form(String number) {
        for (CompenTypeEnum value : values()) {
            // UNKNOWN's null number is skipped, so UNKNOWN is reached only by the fallback.
            if (value.number != null && value.number.equals(number)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
