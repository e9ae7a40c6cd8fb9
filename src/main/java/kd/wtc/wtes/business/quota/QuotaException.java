/*
 * Checked failure of a quota line, carrying an error code and the arguments of its message.
 */
package kd.wtc.wtes.business.quota;

import java.util.Arrays;

import kd.bos.exception.ErrorCode;

public class QuotaException extends Exception {

    private static final long serialVersionUID = 2436790155862130567L;

    /**
     * Transient, so after Java serialization the error code reads back as null, while the message
     * built from it survives.
     */
    private final transient ErrorCode errorCode;

    public QuotaException(ErrorCode errorCode, Object... args) {
        super(buildMessage(errorCode, args));
        this.errorCode = errorCode;
    }

    public QuotaException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(buildMessage(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String buildMessage(ErrorCode errorCode, Object... args) {
        String code = errorCode == null ? "" : errorCode.getCode();
        // The message is the code followed by the arguments in brackets, e.g. code X with
        // arguments 1 and a gives "X [1, a]"; with no arguments only the code remains.
        return args == null || args.length == 0 ? code : code + " " + Arrays.toString(args);
    }
}
