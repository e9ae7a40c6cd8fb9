package kd.wtc.wtes.business.ruleengine.init;

/**
 * 定额规则对象初始化器
 */
public class QtRuleInitializer extends HisRuleInitializer {
    public QtRuleInitializer() {
        super("wtp_qtrule");
    }
}
