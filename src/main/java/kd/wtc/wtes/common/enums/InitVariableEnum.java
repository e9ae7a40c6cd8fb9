/*
 * Gives each category of initialization parameter a display name, keyed by the constant's own
 * name.
 */
package kd.wtc.wtes.common.enums;

/**
 * 初始化参数的分类编码及名称
 */
public enum InitVariableEnum {
    ACCOUNT_PLAN("核算方案"),
    ATT_ITEM_SPEC("考勤项目"),
    ATT_PERIOD("考勤期间"),
    ATT_PERINFO("考勤人员"),
    DATE_RANGE("日期范围"),
    EXT_PLUGIN("扩展插件"),
    RULE_ENGINE("规则引擎"),
    ATT_FILE("考勤档案");

    private final String name;

    InitVariableEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 分类编码对应的名称, 未知编码原样返回
     */
    public static String getNamefromCode(String code) {
        for (InitVariableEnum value : values()) {
            // Matches on the constant name, so "ATT_PERIOD" gives its display name; an unknown or
            // null code comes back unchanged.
            if (value.name().equals(code)) {
                return value.name;
            }
        }
        return code;
    }
}
