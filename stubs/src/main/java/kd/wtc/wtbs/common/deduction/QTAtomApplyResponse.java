/* Stand-in for the quota module's apply response (can't be had): success flag, error code and message. */
package kd.wtc.wtbs.common.deduction;

public class QTAtomApplyResponse {

    private final boolean success;
    private final String errCode;
    private final String errMsg;

    public QTAtomApplyResponse(boolean success, String errCode, String errMsg) {
        this.success = success;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "QTAtomApplyResponse{success=" + success + ", errCode=" + errCode + ", errMsg=" + errMsg + "}";
    }
}
