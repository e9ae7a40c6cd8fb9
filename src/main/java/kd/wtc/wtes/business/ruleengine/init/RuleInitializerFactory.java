/*
 * Maps a rule entity name such as "wtp_varule" to one shared initializer instance created at class
 * load. Callers look an initializer up by name and get null for a name that is not registered.
 */
package kd.wtc.wtes.business.ruleengine.init;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 规则对象初始化器工厂
 *
 */
public class RuleInitializerFactory {

    private static final Map<String, IRuleInitializer> instanceMap;

    static {
        // Eight entries are put against an expected size of six, so the map may resize. It is
        // never changed after this block.
        instanceMap = Maps.newHashMapWithExpectedSize(6);
        instanceMap.put("wtp_exrule", new ExRuleInitializer());
        instanceMap.put("wtp_varule", new VaRuleInitializer());
        instanceMap.put("wtp_attendrule", new AttRuleInitializer());
        instanceMap.put("wtp_incdecrules", new IncrDecrRuleInitializer());
        instanceMap.put("wtp_overworkrule", new OtRuleInitializer());
        instanceMap.put("wtp_qtrule", new QtRuleInitializer());
        instanceMap.put("wtp_supplerule", new AdRuleInitializer());
        instanceMap.put("wtp_tarvelrule", new TravelRuleInitializer());

    }


    private RuleInitializerFactory(){

    }

    public static IRuleInitializer getRuleInitializerByName(String modelName){
        return instanceMap.get(modelName);
    }

}
