/*
 * System exception of the engine, raised from an error code with optional cause; a bare message or
 * a bare cause is wrapped in an error code named wtes_err.
 */
package kd.wtc.wtes.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 计算引擎的系统异常
 */
public class WtesException extends KDException {
    private static final long serialVersionUID = 1L;

    public WtesException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public WtesException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }

    public WtesException(String message) {
        super(new ErrorCode("wtes_err", message));
    }

    public WtesException(Exception cause) {
        // A null cause gives a null message instead of failing on getMessage.
        super(cause, new ErrorCode("wtes_err", cause == null ? null : cause.getMessage()));
    }
}
