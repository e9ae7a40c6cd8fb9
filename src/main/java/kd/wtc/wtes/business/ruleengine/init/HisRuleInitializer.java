/*
 * Base initializer for rules stored as history versions. initRule queries the subclass's entity
 * for the given ids within the request's date range, groups the records by boid and wraps each
 * id's versions in a time-sequence object. Subclasses name the entity in their constructor and may
 * override version to build a rule model instead of a RuleVersion.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 按规则实体的历史版本初始化规则: 每条版本记录成为一个规则版本(默认保留记录本身, 子类可构造规则模型), 以业务id分组
 */
public abstract class HisRuleInitializer implements IRuleInitializer {
    private final String entityNumber;

    HisRuleInitializer(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public Map<Long, TimeSeqBo<AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        // A single query covers all requested ids, using the init request's start and end dates.
        DynamicObject[] hisRules = InitHelper.getHisDyArr(entityNumber, ruleIds, initParamRequest.getStartDate(),
                initParamRequest.getEndDate());
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(hisRules)
                .collect(Collectors.groupingBy(rule -> rule.getLong("boid")));
        Map<Long, TimeSeqBo<AbstractTimeSeqVersion>> ruleMap = new HashMap<>(ruleIds.size());
        // Every requested id gets an entry. An id with no history in the range maps to a time
        // sequence built from an empty list.
        for (Long ruleId : ruleIds) {
            List<AbstractTimeSeqVersion> versions = ruleHisMap.getOrDefault(ruleId, Collections.emptyList()).stream()
                    .map(rule -> version(rule, initParamRequest)).collect(Collectors.toList());
            ruleMap.put(ruleId, TimeSeqBo.ofMultiTimeSeq(versions));
        }
        return ruleMap;
    }

    /** 一条版本记录的规则版本 */
    protected AbstractTimeSeqVersion version(DynamicObject rule, InitParam initParamRequest) {
        return new RuleVersion(rule);
    }

    /**
     * 规则的一个版本: 版本记录本身
     */
    public static class RuleVersion extends AbstractTimeSeqVersion {
        private static final long serialVersionUID = 1L;

        /**
         * The field is transient, so the record is not serialized with the version.
         */
        private final transient DynamicObject rule;

        RuleVersion(DynamicObject rule) {
            // The version's time-sequence fields are read from the record itself.
            super(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule));
            this.rule = rule;
        }

        public DynamicObject getRule() {
            return rule;
        }
    }
}
