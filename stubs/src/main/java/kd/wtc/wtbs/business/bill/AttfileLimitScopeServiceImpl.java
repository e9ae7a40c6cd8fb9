/* Stand-in for the sibling module's limit-scope matching (can't be had): limit JSON {"conditionList":[{"param":"x.field","compareType":"=","value":"a,b"}]}; an empty limit is met by every file, otherwise each condition's field value (last path segment) must be among (or, for "!="/"not in", outside) the listed values. */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {

    @Override
    public boolean matchLimit(AttfileLimitScope attfileLimitScope, String limitJson) {
        if (limitJson == null || limitJson.trim().isEmpty()) {
            return true;
        }
        JSONArray conditions = JSON.parseObject(limitJson).getJSONArray("conditionList");
        if (conditions == null || conditions.isEmpty()) {
            return true;
        }
        if (attfileLimitScope == null) {
            return false;
        }
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String param = condition.getString("param");
            Object actual = attfileLimitScope.getValue(param.substring(param.lastIndexOf('.') + 1));
            List<String> expected = Arrays.asList(String.valueOf(condition.getString("value")).split("\\s*,\\s*"));
            boolean hit = actual != null && expected.contains(String.valueOf(actual));
            String compareType = condition.getString("compareType");
            boolean negate = compareType != null && (compareType.startsWith("!") || compareType.toLowerCase().startsWith("not"));
            if (hit == negate) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean matchLimit(AttfileLimitScope attfileLimitScope, String limitJson, LimitConditionExpBundle bundle) {
        return matchLimit(attfileLimitScope, limitJson);
    }
}
