/*
 * Runs the configured validator classes against one calculation line in list order. Each call
 * creates a new instance per class and prepares it with that line's inputs.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 依次执行定额计算线的校验器; 每次校验新建校验器实例, 各计算线互不影响
 */
public class QuotaValidatorExecutor {
    /**
     * The list order is the run order, and the list is stored as it was given.
     */
    private final List<Class<? extends AbstractQuotaLineValidator>> validatorTypes;

    public QuotaValidatorExecutor(List<Class<? extends AbstractQuotaLineValidator>> validatorTypes) {
        this.validatorTypes = validatorTypes;
    }

    public void validateLine(QuotaRequest quotaRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                             AttPersonRange attSubject, Map<String, Object> lineVariable) {
        for (Class<? extends AbstractQuotaLineValidator> validatorType : validatorTypes) {
            AbstractQuotaLineValidator validator;
            try {
                // newInstance needs an accessible no-argument constructor. When it fails, the
                // error is rethrown as IllegalStateException naming the class.
                validator = validatorType.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("cannot create validator " + validatorType.getName(), e);
            }
            validator.prepare(quotaRequest, engineVariable, initParams, attSubject, lineVariable);
            // An exception thrown by validate ends the loop, so the later validators do not run
            // for this line.
            validator.validate();
        }
    }
}
