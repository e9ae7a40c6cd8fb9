/*
 * Business exception of the calculation engine, built either from a plain message or from an error
 * code whose format arguments are passed to KDBizException.
 */
package kd.wtc.wtes.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 计算引擎的业务异常
 */
public class WtesBizException extends KDBizException {
    private static final long serialVersionUID = 1L;

    public WtesBizException(String message) {
        super(message);
    }

    public WtesBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
