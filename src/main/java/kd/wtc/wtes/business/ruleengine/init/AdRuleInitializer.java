/*
 * Loads wtp_supplerule history through the base class, and each version keeps its record.
 */
package kd.wtc.wtes.business.ruleengine.init;

/**
 * 补签规则对象初始化器
 */
public class AdRuleInitializer extends HisRuleInitializer {
    public AdRuleInitializer() {
        super("wtp_supplerule");
    }
}
