/*
 * Holds the engine's error codes and fills the numbered placeholders in their messages.
 * TieException builds its message text through format.
 */
package kd.wtc.wtes.business.core;

import kd.bos.exception.ErrorCode;

/**
 * 计算引擎错误码, 消息中的 {0} {1} 由参数填充
 */
public final class TieEngineErrorCodes {
    public static final ErrorCode PARAM_INIT_ERR = new ErrorCode("TIE_PARAM_INIT_ERR", "parameter init error: {0}");
    public static final ErrorCode PARAM_VALIDATE_ERR = new ErrorCode("TIE_PARAM_VALIDATE_ERR", "parameter validate error: {0}");
    public static final ErrorCode LINE_BREAK = new ErrorCode("TIE_LINE_BREAK", "calculation line break: {0}");
    public static final ErrorCode CHAIN_EXECUTOR_ERR = new ErrorCode("TIE_CHAIN_EXECUTOR_ERR", "chain executor error on {0}");
    public static final ErrorCode DROUTER_ERR = new ErrorCode("TIE_DROUTER_ERR", "data package router error on {0}");
    public static final ErrorCode EXPORTER_ERR = new ErrorCode("TIE_EXPORTER_ERR", "exporter error: {0}");
    public static final ErrorCode EXPORTER_LINE_ERR = new ErrorCode("TIE_EXPORTER_LINE_ERR", "exporter line error: {0}");
    public static final ErrorCode STORE_ERR = new ErrorCode("TIE_STORE_ERR", "data package store error: {0}");

    private TieEngineErrorCodes() {
    }

    /**
     * Fills placeholders by plain text replacement in argument order. For example, PARAM_INIT_ERR
     * with the argument "x" gives "parameter init error: x". A null argument becomes "null", and a
     * placeholder with no matching argument stays as written.
     */
    static String format(ErrorCode errorCode, Object... args) {
        if (errorCode == null) {
            return null;
        }
        String message = errorCode.getMessage();
        // An error code with no message text falls back to the code string itself.
        if (message == null) {
            return errorCode.getCode();
        }
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                message = message.replace("{" + i + "}", String.valueOf(args[i]));
            }
        }
        return message;
    }
}
