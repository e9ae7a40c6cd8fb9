/* Stand-in for the sibling module's batch bill calculation result (can't be had): failed files with their messages and the calculated bills. */
package kd.wtc.wtbs.common.deduction;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillCalResult<T> {

    private Map<Long, String> failAttFileMap = Collections.emptyMap();
    private List<T> calcBillApplies = Collections.emptyList();

    public Map<Long, String> getFailAttFileMap() {
        return failAttFileMap;
    }

    public BillCalResult<T> setFailAttFileMap(Map<Long, String> failAttFileMap) {
        this.failAttFileMap = failAttFileMap;
        return this;
    }

    public List<T> getCalcBillApplies() {
        return calcBillApplies;
    }

    public BillCalResult<T> setCalcBillApplies(List<T> calcBillApplies) {
        this.calcBillApplies = calcBillApplies;
        return this;
    }
}
