/* Stand-in for the platform's rule-engine scene result (can't be had): a response code and the policy results. */
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class SceneResult {
    private String responseCode;
    private List<PolicyResult> policyResults = new ArrayList<>();

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PolicyResult> policyResults) {
        this.policyResults = policyResults;
    }

    @Override
    public String toString() {
        return "SceneResult{responseCode=" + responseCode + ", policyResults=" + policyResults + "}";
    }
}
