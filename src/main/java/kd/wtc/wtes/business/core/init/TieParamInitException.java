/*
 * Checked exception an initializer throws to report a failed load. TieParamInitExecutor turns its
 * message into a warning in an exclusion result.
 */
package kd.wtc.wtes.business.core.init;

/**
 * 参数初始化失败: 该类别的参数被排除, 消息交给导出器
 */
public class TieParamInitException extends Exception {
    private static final long serialVersionUID = 1L;

    public TieParamInitException(String message) {
        super(message);
    }

}
