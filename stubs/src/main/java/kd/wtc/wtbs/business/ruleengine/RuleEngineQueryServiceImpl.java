/* Stand-in for the sibling module's rule-engine association query (can't be had): reads each plan version's way of getting its rules ("2" = by the rule engine) from the rows of entity wtbs_ruleengineset (planid, ruleway) in the in-memory store and answers for the ids asked. */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RuleEngineQueryServiceImpl {

    private static final RuleEngineQueryServiceImpl INSTANCE = new RuleEngineQueryServiceImpl();

    public static RuleEngineQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Plan version id -> rule way, for the asked ids that have one. */
    public Map<Long, String> queryRuleEngineAssociation(Collection<Long> planVersionIds) {
        Map<Long, String> result = new HashMap<>(planVersionIds.size() * 2);
        for (DynamicObject row : new HRBaseServiceHelper("wtbs_ruleengineset").queryOriginalArray("planid,ruleway",
                new QFilter[] {new QFilter("planid", "in", planVersionIds)})) {
            result.put(row.getLong("planid"), row.getString("ruleway"));
        }
        return result;
    }
}
