/* Stand-in for the quota module's line-detail key (can't be had): file bo id, quota type, cycle set and period index, and its string form. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Objects;

public class DetailLogicKey {

    private final long attFileBoId;
    private final long qtTypeId;
    private final long cycSetId;
    private final long periodNum;

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycSetId, long periodNum) {
        this.attFileBoId = attFileBoId;
        this.qtTypeId = qtTypeId;
        this.cycSetId = cycSetId;
        this.periodNum = periodNum;
    }

    public static String getIndexKey(long attFileBoId, long qtTypeId, long cycSetId, long periodNum) {
        return attFileBoId + "_" + qtTypeId + "_" + cycSetId + "_" + periodNum;
    }

    public String getIndexKey() {
        return getIndexKey(attFileBoId, qtTypeId, cycSetId, periodNum);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DetailLogicKey && getIndexKey().equals(((DetailLogicKey) o).getIndexKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, qtTypeId, cycSetId, periodNum);
    }
}
