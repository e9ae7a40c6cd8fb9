/* Stand-in for the sibling module's rule-engine association query (can't be had): keeps, in memory, each plan version's way of getting its rules ("2" = by the rule engine) and answers for the ids asked. */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RuleEngineQueryServiceImpl {

    private static final RuleEngineQueryServiceImpl INSTANCE = new RuleEngineQueryServiceImpl();

    private final Map<Long, String> ruleWays = new ConcurrentHashMap<>();

    public static RuleEngineQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Records how the plan version gets its rules. */
    public void saveRuleEngineAssociation(long planVersionId, String ruleWay) {
        ruleWays.put(planVersionId, ruleWay);
    }

    /** Plan version id -> rule way, for the asked ids that have one. */
    public Map<Long, String> queryRuleEngineAssociation(Collection<Long> planVersionIds) {
        Map<Long, String> result = new HashMap<>(planVersionIds.size() * 2);
        for (Long id : planVersionIds) {
            String ruleWay = id == null ? null : ruleWays.get(id);
            if (ruleWay != null) {
                result.put(id, ruleWay);
            }
        }
        return result;
    }
}
