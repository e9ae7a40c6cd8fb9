/* Stand-in for the sibling module's round setting (can't be had): id, rounding step and rounding mode of one round rule. */
package kd.wtc.wtbs.common.model.evaluation;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class RoundWrapper {

    private final Long id;
    private final BigDecimal step;
    private final RoundingMode roundingMode;

    public RoundWrapper(Long id, BigDecimal step, RoundingMode roundingMode) {
        this.id = id;
        this.step = step;
        this.roundingMode = roundingMode;
    }

    public Long getId() {
        return id;
    }

    public BigDecimal getStep() {
        return step;
    }

    public RoundingMode getRoundingMode() {
        return roundingMode;
    }
}
