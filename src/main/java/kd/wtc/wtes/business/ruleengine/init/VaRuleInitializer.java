/*
 * Builds wtp_varule time sequences for a set of rule IDs over the request's start and end dates.
 * It loads the rule history records in one query and collects the base-set IDs they reference. It
 * then loads those base-set histories in a second query and hands each rule, along with the shared
 * base-set lookup, to VaCalHelper.dealOneRule.
 */
package kd.wtc.wtes.business.ruleengine.init;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlva.VaCalHelper;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

public class VaRuleInitializer implements IRuleInitializer {

    /**
     * 构造规则实例对象
     *
     * @param ruleIds              规则ID
     * @param initParamRequest     入参请求
     * @return 规则ID与规则时序对象的映射
     */
    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {

        Map<Long, TimeSeqAvailableBo<VaRulePackage>> businessRuleMap = Maps.newHashMapWithExpectedSize(ruleIds.size());
        LocalDate startDate = initParamRequest.getStartDate();
        LocalDate endDate = initParamRequest.getEndDate();
        DynamicObject[] vaRuleHisList = VaCalHelper.getHisDyArr("wtp_varule", ruleIds, startDate, endDate);
        // Records are grouped by boid, so all versions of one rule sit under the same key for
        // dealOneRule. The base-set records below are grouped the same way.
        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(vaRuleHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        Set<Long> vaBaseSetIds = VaCalHelper.getBaseSetIdList(vaRuleHisList);
        DynamicObject[] vaBaseSetHisList = VaCalHelper.getHisDyArr("wtp_vabaseset", vaBaseSetIds, startDate, endDate);
        Map<Long, List<DynamicObject>> baseSetHisListMap = Arrays.stream(vaBaseSetHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        for (Long ruleId : ruleIds) {
            // A new map is made for each rule, but every one points at the same base-set map under
            // the key "vabasesetid". A rule ID with no history still gets an entry, holding
            // whatever dealOneRule returns for it.
            Map<String, Map<Long, List<DynamicObject>>> f7Maps = new HashMap<>(16);
            f7Maps.put("vabasesetid", baseSetHisListMap);
            businessRuleMap.put(ruleId, VaCalHelper.dealOneRule(ruleHisListMap, ruleId.longValue(), f7Maps));
        }
        return businessRuleMap;
    }

}
