/*
 * A checked engine exception that keeps its ErrorCode and takes its message from
 * TieEngineErrorCodes.format with the given arguments.
 */
package kd.wtc.wtes.business.core;

import kd.bos.exception.ErrorCode;

/**
 * 计算引擎的受检异常, 带错误码
 */
public class TieException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the code is not serialized and reads as null after deserialization.
     */
    private final transient ErrorCode errorCode;

    public TieException(ErrorCode errorCode, Object... args) {
        super(TieEngineErrorCodes.format(errorCode, args));
        this.errorCode = errorCode;
    }

    public TieException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(TieEngineErrorCodes.format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
