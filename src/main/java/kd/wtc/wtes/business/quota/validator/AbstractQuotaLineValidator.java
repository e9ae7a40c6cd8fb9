/*
 * Base for checks run on one quota calculation line. The executor fills the protected fields
 * through prepare and then calls validate, so subclasses read the request, variables, init params
 * and person range from these fields.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 定额计算线的校验器: 校验前由 QuotaValidatorExecutor 给出请求、变量、初始化参数和考勤人范围,
 * 不通过时 validate 抛出 TieLineValidatorException
 */
public abstract class AbstractQuotaLineValidator {
    protected QuotaRequest quotaRequest;
    protected Map<String, Object> engineVariable;
    protected Map<String, Object> initParams;
    protected AttPersonRange attSubject;
    protected Map<String, Object> lineVariable;

    /**
     * This method is package-private, so only code in this package, such as the executor, can
     * supply the inputs. It must run before validate.
     */
    void prepare(QuotaRequest quotaRequest, Map<String, Object> engineVariable, Map<String, Object> initParams,
                 AttPersonRange attSubject, Map<String, Object> lineVariable) {
        this.quotaRequest = quotaRequest;
        this.engineVariable = engineVariable;
        this.initParams = initParams;
        this.attSubject = attSubject;
        this.lineVariable = lineVariable;
    }

    /**
     * The fields are null unless prepare has run on this instance.
     */
    public abstract void validate();
}
