package kd.wtc.wtes.business.ruleengine.init;

/**
 * 增减规则对象初始化器
 */
public class IncrDecrRuleInitializer extends HisRuleInitializer {
    public IncrDecrRuleInitializer() {
        super("wtp_incdecrules");
    }
}
