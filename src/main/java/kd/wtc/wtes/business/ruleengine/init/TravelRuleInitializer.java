/*
 * Loads wtp_tarvelrule history through the base class, and each version keeps its record.
 */
package kd.wtc.wtes.business.ruleengine.init;

/**
 * 出差规则对象初始化器
 */
public class TravelRuleInitializer extends HisRuleInitializer {
    public TravelRuleInitializer() {
        super("wtp_tarvelrule");
    }
}
