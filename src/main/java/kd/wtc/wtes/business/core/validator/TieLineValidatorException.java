/*
 * Business exception raised when a calculation line fails validation; it carries only a message.
 */
package kd.wtc.wtes.business.core.validator;

import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 计算线校验不通过时抛出, 消息说明原因
 */
public class TieLineValidatorException extends WtesBizException {
    private static final long serialVersionUID = 1L;

    public TieLineValidatorException(String message) {
        super(message);
    }
}
