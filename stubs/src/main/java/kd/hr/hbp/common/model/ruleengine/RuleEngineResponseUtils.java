/* Stand-in for the platform's rule-engine response reader (can't be had): turns the response map
   {"responseCode": "200", "policyResults": [{"defaultResults": {tag: value}, "ruleResults": [{"ruleNumber": "...",
   "matchResults": {tag: value}}]}]} into a SceneResult; list elements may already be PolicyResult/RuleResult objects. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class RuleEngineResponseUtils {
    private RuleEngineResponseUtils() {
    }

    public static SceneResult transferToSceneResult(Map<String, Object> response) {
        SceneResult scene = new SceneResult();
        Object code = response == null ? null : response.get("responseCode");
        scene.setResponseCode(code == null ? null : code.toString());
        if (response != null && response.get("policyResults") instanceof Collection) {
            for (Object one : (Collection<?>) response.get("policyResults")) {
                scene.getPolicyResults().add(one instanceof PolicyResult ? (PolicyResult) one : policy((Map<?, ?>) one));
            }
        }
        return scene;
    }

    private static PolicyResult policy(Map<?, ?> map) {
        PolicyResult policy = new PolicyResult();
        policy.setDefaultResults(tags(map.get("defaultResults")));
        if (map.get("ruleResults") instanceof Collection) {
            for (Object one : (Collection<?>) map.get("ruleResults")) {
                if (one instanceof RuleResult) {
                    policy.getRuleResults().add((RuleResult) one);
                } else {
                    Map<?, ?> rule = (Map<?, ?>) one;
                    RuleResult result = new RuleResult();
                    result.setRuleNumber(rule.get("ruleNumber") == null ? null : rule.get("ruleNumber").toString());
                    result.setMatchResults(tags(rule.get("matchResults")));
                    policy.getRuleResults().add(result);
                }
            }
        }
        return policy;
    }

    private static Map<String, Object> tags(Object map) {
        Map<String, Object> out = new HashMap<>();
        if (map instanceof Map) {
            ((Map<?, ?>) map).forEach((key, value) -> out.put(String.valueOf(key), value));
        }
        return out;
    }
}
