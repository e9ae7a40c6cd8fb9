/*
 * Serializable, immutable pair of a rule id and the entity number that rule belongs to, built only
 * through the static factory of, since the constructor is private.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;

/**
 * 产出一个节点所依据的规则: 规则id和规则所在的实体编码
 */
public class EvaluationRuleModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long ruleId;
    private final String entityNumber;

    private EvaluationRuleModel(Long ruleId, String entityNumber) {
        this.ruleId = ruleId;
        this.entityNumber = entityNumber;
    }

    public static EvaluationRuleModel of(Long ruleId, String entityNumber) {
        return new EvaluationRuleModel(ruleId, entityNumber);
    }

    public Long getRuleId() {
        return ruleId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
