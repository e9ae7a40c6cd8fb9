/*
 * Maps a stored one-letter code to whether a phase result is kept or discarded.
 */
package kd.wtc.wtes.common.enums;

/**
 * 阶段结果的处理方式
 */
public enum TiePhaseRusultEnum {
    /** 保留结果 */
    KEEP("A"),
    /** 丢弃结果 */
    DISCARD("B");

    private final String code;

    TiePhaseRusultEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static TiePhaseRusultEnum from(String code) {
        for (TiePhaseRusultEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        // Null or unknown codes default to KEEP.
        return KEEP;
    }
}
