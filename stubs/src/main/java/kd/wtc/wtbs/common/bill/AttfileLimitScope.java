/* Stand-in for the sibling module's limit scope of an attendance file version (can't be had): the file version id and the file's values (by field name) that rule limit conditions are matched against. */
package kd.wtc.wtbs.common.bill;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AttfileLimitScope {

    private final Long attFileVid;
    private final Map<String, Object> values;

    public AttfileLimitScope(Long attFileVid, Map<String, Object> values) {
        this.attFileVid = attFileVid;
        this.values = values == null ? Collections.emptyMap() : new HashMap<>(values);
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public Object getValue(String field) {
        return values.get(field);
    }

    @Override
    public String toString() {
        return "AttfileLimitScope{attFileVid=" + attFileVid + ", values=" + values + "}";
    }
}
