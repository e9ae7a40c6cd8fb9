/* Stand-in for the platform's rule-engine rule result (can't be had): the number of a matched rule and its outputs by tag. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.HashMap;
import java.util.Map;

public class RuleResult {
    private String ruleNumber;
    private Map<String, Object> matchResults = new HashMap<>();

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }

    @Override
    public String toString() {
        return "RuleResult{ruleNumber=" + ruleNumber + ", matchResults=" + matchResults + "}";
    }
}
