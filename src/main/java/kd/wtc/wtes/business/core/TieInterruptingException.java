/*
 * Thrown when termination is detected. It reuses LINE_BREAK, so the message is "calculation line
 * break: tie terminated".
 */
package kd.wtc.wtes.business.core;

/**
 * 检测到终止请求时抛出
 */
public class TieInterruptingException extends TieException {
    private static final long serialVersionUID = 1L;

    public TieInterruptingException() {
        super(TieEngineErrorCodes.LINE_BREAK, "tie terminated");
    }
}
