/*
 * Loads attendance rule versions and the attendance config versions they reference for a date
 * range, and assembles them into time-sequenced rule objects keyed by rule id. buildRule fetches
 * the rule history rows first and collects the config ids they point to. It then fetches those
 * config histories and groups them by boid. Next it turns each rule row's entry rows into
 * calculation strategies, each with a condition and a custom duration. Rule versions are grouped
 * by boid, and every requested id gets a TimeSeqBo. The class keeps no state and is reached
 * through its single instance.
 */
package kd.wtc.wtes.business.service.attconfig;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤规则的加载: 规则版本(wtp_attendrule)及其引用的出勤配置(wtp_attendconfig)版本,
 * 规则分录为计算策略(日期范围条件 + 自定义时长)
 */
public final class AttPlanInitService {
    private static final AttPlanInitService INSTANCE = new AttPlanInitService();

    private AttPlanInitService() {
    }

    public static AttPlanInitService getInstance() {
        return INSTANCE;
    }

    /**
     * 规则id -> 日期范围内的规则版本
     */
    public Map<Long, TimeSeqBo<AttRule>> buildRule(Set<Long> ruleIds, LocalDate startDate, LocalDate endDate) {
        DynamicObject[] ruleHis = InitHelper.getHisDyArr("wtp_attendrule", ruleIds, startDate, endDate);
        // Config ids come from the loaded rule rows, so configs are loaded only for rules that
        // have a version in the range.
        Set<Long> configIds = Arrays.stream(ruleHis).map(rule -> rule.getLong("attendconfig.id")).collect(Collectors.toSet());
        // Each config row becomes an AttendConfig with its time sequence and parsed condition,
        // grouped by boid. Those boid keys are what the rule's attendconfig.id is looked up with
        // below.
        Map<Long, List<AttendConfig>> configMap = Arrays.stream(InitHelper.getHisDyArr("wtp_attendconfig", configIds, startDate, endDate))
                .map(config -> new Object[]{config.getLong("boid"),
                        new AttendConfig(TimeSeqEntityGenerateUtils.getTimeSeqEntity(config), toAccessDto(config.getString("conditions")))})
                .collect(Collectors.groupingBy(pair -> (Long) pair[0], Collectors.mapping(pair -> (AttendConfig) pair[1], Collectors.toList())));
        Map<Long, List<AttRule>> ruleMap = new HashMap<>(ruleIds.size());
        for (DynamicObject rule : ruleHis) {
            // A rule whose config has no version in the range gets a TimeSeqBo built from an empty
            // list.
            TimeSeqBo<AttendConfig> attendConfigBo = TimeSeqBo.ofMultiTimeSeq(
                    configMap.getOrDefault(rule.getLong("attendconfig.id"), Collections.emptyList()));
            List<AttRuleCal> attRuleCals = new ArrayList<>();
            for (DynamicObject entry : rule.getDynamicObjectCollection("entryentity")) {
                // Each entry row becomes one strategy: its id, its condition, and a single custom
                // duration wrapped as non-time-sequenced.
                attRuleCals.add(new AttRuleCal(entry.getLong("id"), toAccessDto(entry.getString("conditions")),
                        Collections.singletonList(TimeSeqBo.ofNonTimeSeq(toCustomDuration(entry)))));
            }
            // Versions of the same rule share its boid, so they collect into one list that becomes
            // that rule's time sequence.
            ruleMap.computeIfAbsent(rule.getLong("boid"), boid -> new ArrayList<>())
                    .add(new AttRule(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule), rule.getLong("shouldattendday.id"),
                            rule.getLong("shouldattendhour.id"), attendConfigBo, attRuleCals));
        }
        Map<Long, TimeSeqBo<AttRule>> result = new HashMap<>(ruleIds.size());
        // Looping over the requested ids rather than the loaded rows puts every requested id in
        // the result. For example, ids {1, 2} with versions only for 1 map 2 to a sequence built
        // from an empty list.
        for (Long ruleId : ruleIds) {
            result.put(ruleId, TimeSeqBo.ofMultiTimeSeq(ruleMap.getOrDefault(ruleId, Collections.emptyList())));
        }
        return result;
    }

    /** 分录的自定义时长: 结果项目及各来源项目的系数 */
    private static AttCustomDuration toCustomDuration(DynamicObject entry) {
        // Keyed by the source item id. If two subentries name the same item, the later coefficient
        // overwrites the earlier one.
        Map<Long, BigDecimal> itemCoefficients = new HashMap<>(8);
        for (DynamicObject item : entry.getDynamicObjectCollection("subentryentity")) {
            itemCoefficients.put(item.getLong("attitem.id"), item.getBigDecimal("coefficient"));
        }
        return new AttCustomDuration(TimeSeqEntityGenerateUtils.getTimeSeqEntity(entry), entry.getLong("attitem.id"),
                entry.getString("attitem.number"), itemCoefficients);
    }

    /**
     * Empty condition text is not parsed; it becomes a new empty AccessDto.
     */
    private static AccessDto toAccessDto(String conditions) {
        return HRStringUtils.isEmpty(conditions) ? new AccessDto() : SerializationUtils.fromJsonString(conditions, AccessDto.class);
    }
}
