/* Plain stand-in for the platform's business rule management server (brm.IBRMRuleService, a rule server that can't be had and is not rebuilt): it evaluates no conditions; every row of entity brm_policyrule (strategyid, rulenumber, rule = the rule's id returned under the name in tag, "rule" when empty, results = JSON of the other returned values) under an asked strategy id is returned as a matched rule of that policy. */
package kd.hr.hbp.business.ruleengine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BRMRuleService {

    /** Response {"responseCode": "200", "policyResults": [{"defaultResults": {}, "ruleResults": [...]}]}, one policy per asked strategy id */
    public Map<String, Object> callRuleEngine(Map<String, Object> request) {
        List<Object> policies = new ArrayList<>(2);
        for (Object strategyId : (Collection<?>) request.get("executePolicyIds")) {
            List<Object> rules = new ArrayList<>(2);
            for (DynamicObject row : new HRBaseServiceHelper("brm_policyrule").loadDynamicObjectArray(
                    new QFilter[] {new QFilter("strategyid", "=", strategyId)})) {
                Map<String, Object> matchResults = new HashMap<>(4);
                if (row.getString("results") != null && !row.getString("results").isEmpty()) {
                    matchResults.putAll(JSON.parseObject(row.getString("results")));
                }
                String tag = row.getString("tag");
                matchResults.put(tag == null || tag.isEmpty() ? "rule" : tag, row.getDynamicObject("rule"));
                Map<String, Object> rule = new HashMap<>(4);
                rule.put("ruleNumber", row.getString("rulenumber"));
                rule.put("matchResults", matchResults);
                rules.add(rule);
            }
            Map<String, Object> policy = new HashMap<>(4);
            policy.put("defaultResults", new HashMap<>(1));
            policy.put("ruleResults", rules);
            policies.add(policy);
        }
        Map<String, Object> response = new HashMap<>(4);
        response.put("responseCode", "200");
        response.put("policyResults", policies);
        return response;
    }
}
