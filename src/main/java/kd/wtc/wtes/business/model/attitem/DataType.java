/*
 * Maps the stored code of an attendance item's data type to DURATION or TIMES.
 */
package kd.wtc.wtes.business.model.attitem;

/**
 * 考勤项目数据类型: 时长型(按秒/天计值)或次数型(按次数计值)
 */
public enum DataType {
    DURATION("1"),
    TIMES("2");

    public final String code;

    DataType(String code) {
        this.code = code;
    }

    /** 未知编码返回 null */
    public static DataType of(String code) {
        for (DataType value : values()) {
            // value.code is the receiver of equals, so a null code matches nothing and returns
            // null instead of throwing.
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
