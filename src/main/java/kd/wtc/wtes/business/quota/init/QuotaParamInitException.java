/*
 * An initializer could not load its parameters; the line is excluded with this message.
 */
package kd.wtc.wtes.business.quota.init;

public class QuotaParamInitException extends Exception {

    private static final long serialVersionUID = -3208771410645397731L;

    public QuotaParamInitException(String message) {
        super(message);
    }

    public QuotaParamInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
