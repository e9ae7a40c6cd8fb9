package kd.wtc.wtes.business.core;

/**
 * 检测到终止请求时抛出
 */
public class TieInterruptingException extends Exception {
    private static final long serialVersionUID = 1L;

    public TieInterruptingException() {
        super("tie terminated");
    }
}
