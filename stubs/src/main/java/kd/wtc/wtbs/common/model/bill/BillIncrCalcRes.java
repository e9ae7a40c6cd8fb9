/* Stand-in for the sibling module's result of one bill incremental calculation (can't be had): success flag, error code and whether the message is to be retried. */
package kd.wtc.wtbs.common.model.bill;

public class BillIncrCalcRes {

    private final boolean success;
    private final String errCode;
    private boolean retry;

    private BillIncrCalcRes(boolean success, String errCode) {
        this.success = success;
        this.errCode = errCode;
    }

    public static BillIncrCalcRes success() {
        return new BillIncrCalcRes(true, null);
    }

    public static BillIncrCalcRes failure(String errCode) {
        return new BillIncrCalcRes(false, errCode);
    }

    public boolean isRetry() {
        return retry;
    }

    public BillIncrCalcRes setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }
}
