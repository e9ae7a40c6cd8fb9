/* Stand-in for the sibling module's time-sequenced object over available versions (can't be had): a time-sequenced TimeSeqBo built straight from a version list; empty when built without one. */
package kd.wtc.wtbs.business.timeseq;

import java.util.List;

public class TimeSeqAvailableBo<T> extends TimeSeqBo<T> {

    private static final long serialVersionUID = 1L;

    public TimeSeqAvailableBo() {
        super(null, true);
    }

    public TimeSeqAvailableBo(List<T> versions) {
        super(versions, true);
    }
}
