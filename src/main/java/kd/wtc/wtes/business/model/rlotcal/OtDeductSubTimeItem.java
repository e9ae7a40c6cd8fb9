/*
 * Holds one threshold/deduction step for an overtime sub-type. Because the constructor is private,
 * instances come only from createSub() and its Builder. The builder fills a single instance in
 * place, and build() returns that same object, so setter calls made after build() still change the
 * built item.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 加班小类的扣减设置: 加班满 satisfyHours 小时扣减 deductHours 小时
 */
public class OtDeductSubTimeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private BigDecimal satisfyHours;
    private BigDecimal deductHours;

    private OtDeductSubTimeItem() {
    }

    public static Builder createSub() {
        return new Builder();
    }

    public BigDecimal getSatisfyHours() {
        return satisfyHours;
    }

    public BigDecimal getDeductHours() {
        return deductHours;
    }

    public static class Builder {
        private final OtDeductSubTimeItem item = new OtDeductSubTimeItem();

        /**
         * This setter is spelled with a lowercase h (setSatisfyhours), unlike getSatisfyHours, and
         * callers must use this exact name.
         */
        public Builder setSatisfyhours(BigDecimal satisfyHours) {
            item.satisfyHours = satisfyHours;
            return this;
        }

        public Builder setDeductHours(BigDecimal deductHours) {
            item.deductHours = deductHours;
            return this;
        }

        public OtDeductSubTimeItem build() {
            return item;
        }
    }
}
