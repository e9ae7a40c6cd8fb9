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
 * 按规则实体的历史版本初始化规则: 每条版本记录成为一个规则版本(保留记录本身), 以业务id分组
 */
public abstract class HisRuleInitializer implements IRuleInitializer {
    private final String entityNumber;

    HisRuleInitializer(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public Map<Long, TimeSeqBo<RuleVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        DynamicObject[] hisRules = InitHelper.getHisDyArr(entityNumber, ruleIds, initParamRequest.getStartDate(),
                initParamRequest.getEndDate());
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(hisRules)
                .collect(Collectors.groupingBy(rule -> rule.getLong("boid")));
        Map<Long, TimeSeqBo<RuleVersion>> ruleMap = new HashMap<>(ruleIds.size());
        for (Long ruleId : ruleIds) {
            List<RuleVersion> versions = ruleHisMap.getOrDefault(ruleId, Collections.emptyList()).stream()
                    .map(RuleVersion::new).collect(Collectors.toList());
            ruleMap.put(ruleId, TimeSeqBo.ofMultiTimeSeq(versions));
        }
        return ruleMap;
    }

    /**
     * 规则的一个版本: 版本记录本身
     */
    public static class RuleVersion extends AbstractTimeSeqVersion {
        private static final long serialVersionUID = 1L;

        private final transient DynamicObject rule;

        RuleVersion(DynamicObject rule) {
            super(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule));
            this.rule = rule;
        }

        public DynamicObject getRule() {
            return rule;
        }
    }
}
