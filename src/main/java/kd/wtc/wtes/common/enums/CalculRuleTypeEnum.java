/*
 * Maps a stored rule type code to the type of calculation unit that runs the step.
 */
package kd.wtc.wtes.common.enums;

/**
 * 核算步骤的计算规则类型, value 为计算单元类型
 */
public enum CalculRuleTypeEnum {
    EVALUATOR("A", "evaluator"),
    RULE_ENGINE("B", "ruleEngine"),
    /**
     * The fallback for codes that match nothing, including null; it runs as evaluator, just like
     * A.
     */
    UNKNOWN("", "evaluator");

    private final String code;
    private final String value;

    CalculRuleTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public static CalculRuleTypeEnum from(String code) {
        for (CalculRuleTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
