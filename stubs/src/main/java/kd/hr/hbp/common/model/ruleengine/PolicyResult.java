/* Stand-in for the platform's rule-engine policy result (can't be had): the matched rules of a policy, or its default outputs. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyResult {
    private List<RuleResult> ruleResults = new ArrayList<>();
    private Map<String, Object> defaultResults = new HashMap<>();

    public List<RuleResult> getRuleResults() {
        return ruleResults;
    }

    public void setRuleResults(List<RuleResult> ruleResults) {
        this.ruleResults = ruleResults;
    }

    public Map<String, Object> getDefaultResults() {
        return defaultResults;
    }

    public void setDefaultResults(Map<String, Object> defaultResults) {
        this.defaultResults = defaultResults;
    }

    @Override
    public String toString() {
        return "PolicyResult{ruleResults=" + ruleResults + ", defaultResults=" + defaultResults + "}";
    }
}
