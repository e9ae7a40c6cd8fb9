/*
 * Builds, for each requested overtime-plan business id, a time sequence of overtime configuration
 * packages within the request's start and end dates. All plan history versions for the window are
 * loaded in one batch. The overtime rule ids those versions reference are then collected, and the
 * rule history versions are loaded in a second batch. Both lists are grouped by "boid", so
 * OtCalcHelper.getPlanList can combine one plan's versions with the matching rule versions.
 */
package kd.wtc.wtes.business.service;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.rlotcal.OtCalcHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.OtAttPackage;

/**
 * 功能描述：人员加班方案时间序列实现类
 */
public class AttFileOtPlanImpl implements IAttFilePlan{

    /**
     * 加班规则实体
     */
    private static final String WTP_OTRULE = "wtp_overworkrule";

    @Override
    public  Map<Long, TimeSeqBo<OtAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest){

        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        Map<Long, TimeSeqBo<OtAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        // 加班方案时间序列map<加班方案boId,List<时间序列详情>>
        DynamicObject[] otPlanList = InitHelper.getHisDyArr(AttFilePlanEnum.OTP.getEntityNumber(),fileEntryIds,startDate,endDate);
        // Grouping by "boid" puts every history version of one plan under one key, and that key is
        // what the requested ids are matched against in the loop below.
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(otPlanList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // 加班规则id集合
        Set<Long> ruleIdList = getRuleIdList(otPlanList);
        // 批量加班规则时间序列map<加班规则BoId,List<时间序列详情>>
        DynamicObject[] otRuleHisList = InitHelper.getHisDyArr(WTP_OTRULE,ruleIdList,startDate,endDate);
        // Rule versions are keyed by the rule's business id, so getPlanList can look up the rule
        // referenced by each plan version.
        Map<Long, List<DynamicObject>> ruleHisMap = Arrays.stream(otRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));

        // An id with no plan version in the window gets no entry, so the result can hold fewer
        // keys than fileEntryIds and callers must handle a missing key.
        for (Long planId : fileEntryIds){
            List<DynamicObject> dynamicObjectList=planMap.get(planId);
            if(null!=dynamicObjectList){
                resultMap.put(planId,new TimeSeqAvailableBo(OtCalcHelper.getPlanList(dynamicObjectList,ruleHisMap,startDate,endDate)));
            }
        }
        return resultMap;
    }

    /**
     * Reads the rule id from each version's "overworkrule" field through HistoryEntityUtils.
     * Because the result is a set, a rule shared by several plan versions is queried only once.
     */
    private Set<Long> getRuleIdList(DynamicObject[] otPlanHisList){
        Set<Long> ruleIdList = Sets.newHashSetWithExpectedSize(16);
        for(DynamicObject otPlanHis:otPlanHisList){
            long ruleBoId = HistoryEntityUtils.getDynamicObjectFieldId(otPlanHis,"overworkrule");
            ruleIdList.add(ruleBoId);
        }
        return ruleIdList;
    }
}
