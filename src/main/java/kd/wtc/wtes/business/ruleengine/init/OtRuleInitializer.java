/*
 * Loads wtp_overworkrule history for the requested ids within the calculation range and groups it
 * by boid. OtCalcHelper.getRule then builds each id's time-sequenced rule package. This class
 * implements the interface directly instead of extending the history base.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;

/**
 * 加班规则对象初始化器
 */
public class OtRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqAvailableBo<OtRulePackage>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        LocalDate startDate = initParamRequest.getStartDate();
        LocalDate endDate = initParamRequest.getEndDate();
        DynamicObject[] otRuleHisList = InitHelper.getHisDyArr("wtp_overworkrule", ruleIds, startDate, endDate);
        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(otRuleHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        Map<Long, TimeSeqAvailableBo<OtRulePackage>> ruleMap = new HashMap<>(ruleIds.size());
        for (Long ruleId : ruleIds) {
            // Every requested id is put in the map, including ids with no history. getRule
            // receives the whole grouped map together with the id and the range.
            ruleMap.put(ruleId, OtCalcHelper.getRule(ruleId, ruleHisListMap, startDate, endDate));
        }
        return ruleMap;
    }
}
