/* Stand-in for the sibling module's business exception (can't be had): a platform business exception carrying a message. */
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.KDBizException;

public class WTCBizException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public WTCBizException(String message) {
        super(message);
    }
}
