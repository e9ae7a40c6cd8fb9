/*
 * Loads wtp_exrule history through the base class, and each version keeps its record.
 */
package kd.wtc.wtes.business.ruleengine.init;

/**
 * 异常规则对象初始化器
 */
public class ExRuleInitializer extends HisRuleInitializer {
    public ExRuleInitializer() {
        super("wtp_exrule");
    }
}
