/*
 * A single routing rule. When the result status of the step or phase named by key equals the
 * configured status, the configured pointer is returned; otherwise a fixed fallback applies.
 */
package kd.wtc.wtes.business.core.scheme;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;

/**
 * 阶段/步骤的决策配置: 阶段或步骤(以key标识)得到指定状态时的去向
 */
public class DecisionConfig {
    private final String key;
    private final TieStatus status;
    private final TiePointer pointer;

    /**
     * No null checks; a null status never equals a non-null result, so such a rule always falls
     * back.
     */
    public DecisionConfig(String key, TieStatus status, TiePointer pointer) {
        this.key = key;
        this.status = status;
        this.pointer = pointer;
    }

    public String getKey() {
        return key;
    }

    public TieStatus getStatus() {
        return status;
    }

    public TiePointer getPointer() {
        return pointer;
    }

    /**
     * 按结果状态决策: 与配置的状态相同时取配置的去向, 否则成功继续下一个, 出错为ERROR
     */
    public TiePointer decide(TieStatus resultStatus) {
        // One status per rule. For example, rule (ERROR -> NEXT) lets an error continue, while
        // rule (SUCCESS -> BREAK) gives BREAK on success and ERROR on an error result.
        if (resultStatus == status) {
            return pointer;
        }
        // Statuses other than ERROR, such as EXCLUSION, fall back to NEXT.
        return resultStatus == TieStatus.ERROR ? TiePointer.ERROR : TiePointer.NEXT;
    }

    @Override
    public String toString() {
        return "DecisionConfig{" + key + ", " + status + " -> " + pointer + '}';
    }
}
