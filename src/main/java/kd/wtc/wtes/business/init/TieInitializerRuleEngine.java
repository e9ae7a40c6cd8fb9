/*
 * Prepares rule-engine metadata. Settings rows whose ruleway equals "2" become RuleEngineConf
 * objects keyed by plan version id. For each distinct rule entity named in those rows, every rule
 * boid is read and handed to the initializer that RuleInitializerFactory returns for that entity.
 * The confs and the merged rule map are returned together as RuleEngineMetaData labelled
 * RULE_ENGINE.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.ruleengine.RuleEngineConf;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.init.RuleInitializerFactory;

/**
 * 考勤核算-规则引擎初始化: 按规则引擎取规则的方案版本(wtbs_ruleengineset: planid 方案版本id, ruleway 为 "2", bunumber, strategyid,
 * ruleentity 规则实体编码)的规则引擎配置, 及规则引擎可能返回的规则: 各规则实体的全部规则(按 RuleInitializerFactory 的初始化器)
 */
public class TieInitializerRuleEngine implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtbs_ruleengineset").queryOriginalArray("planid,bunumber,strategyid,ruleentity",
                new QFilter[] {new QFilter("ruleway", "=", "2")});
        Map<Long, RuleEngineConf> planId2Conf = new HashMap<>(rows.length);
        Map<Long, TimeSeqBo<? extends AbstractTimeSeqVersion>> bizRuleMap = new HashMap<>(16);
        for (DynamicObject row : rows) {
            // Each conf starts with an empty list. If two rows share a planid, the later row's
            // conf replaces the earlier one.
            planId2Conf.put(row.getLong("planid"), new RuleEngineConf(row.getString("bunumber"), row.getLong("strategyid"), Collections.emptyList()));
        }
        // The set ensures each rule entity is queried and initialized once, even when many plans
        // name it.
        for (String ruleEntity : Arrays.stream(rows).map(row -> row.getString("ruleentity")).collect(Collectors.toSet())) {
            // The entity code serves both as the factory key and as the entity queried for boids,
            // so both uses must agree. putAll lets a later entity's entry replace an equal key
            // from an earlier one.
            bizRuleMap.putAll(RuleInitializerFactory.getRuleInitializerByName(ruleEntity).initRule(Arrays.stream(
                    new HRBaseServiceHelper(ruleEntity).queryOriginalArray("boid", null)).map(rule -> rule.getLong("boid"))
                    .collect(Collectors.toSet()), initRequest));
        }
        return InitParamResult.success(new RuleEngineMetaData(planId2Conf, bizRuleMap));
    }

    @Override
    public String category() {
        return "RULE_ENGINE";
    }
}
