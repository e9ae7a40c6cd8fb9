/*
 * Builds, for each requested leave-plan business id, a time sequence of leave configuration
 * packages within the request's start and end dates. Data is fetched in chained batches: plan
 * history versions, then rule-engine associations for those versions, then the leave rules the
 * versions reference, then the base settings those rules reference. Rules and base settings are
 * grouped by "boid", and the base settings are registered under "vabasesetid" in f7Maps.
 * VaCalHelper.getPlanHisList then assembles each plan's sequence from these lookups.
 */
package kd.wtc.wtes.business.service;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.rlva.VaCalHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.VaAttPackage;

/**
 * 功能描述：人员休假方案时间序列实现类
 */
public class AttFileVaPlanImpl implements IAttFilePlan{

    private static final Log log = LogFactory.getLog(AttFileVaPlanImpl.class);


    @Override
    public Map<Long, TimeSeqAvailableBo<VaAttPackage>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {

        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        log.debug("休假计算配置详情包配置逻辑开始。。。");
        Map<Long, TimeSeqAvailableBo<VaAttPackage>> resultMap = Maps.newHashMapWithExpectedSize(fileEntryIds.size());
        // 休假方案时间序列
        DynamicObject[] vaPlanHisList = VaCalHelper.getHisDyArr(AttFilePlanEnum.VP.getEntityNumber(), fileEntryIds, startDate, endDate);
        // 休假方案boid为key
        Map<Long, List<DynamicObject>> planMap = Arrays.stream(vaPlanHisList).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
        // 休假方案主表id集合
        List<Long> planVersionIds = Arrays.stream(vaPlanHisList).map(hisPlan -> hisPlan.getLong("id")).collect(Collectors.toList());
        // 休假方案主表id作为key，关联参数集合对应的明细id拼接成的配置串作为值
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(planVersionIds);
        // 假期规则id
        Set<Long> ruleIdList = getRuleIdList(vaPlanHisList);
        // 批量假期规则时间序列map<假期规则BoId,List<时间序列详情>>
        DynamicObject[] vaRuleHisList = VaCalHelper.getHisDyArr("wtp_varule", ruleIdList, startDate, endDate);
        Map<Long, List<DynamicObject>> ruleHisListMap = Arrays.stream(vaRuleHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));
        // 假期计算基础设置id
        Set<Long> vaBaseSetIds = VaCalHelper.getBaseSetIdList(vaRuleHisList);
        // 批量假期基础设置map
        DynamicObject[] vaBaseSetHisList = VaCalHelper.getHisDyArr("wtp_vabaseset", vaBaseSetIds, startDate, endDate);
        Map<Long, List<DynamicObject>> baseSetHisListMap = Arrays.stream(vaBaseSetHisList).collect(Collectors.groupingBy(info -> info.getLong("boid")));
        // 基础资料字段映射<基础资料字段,基础资料时间序列Map<基础资料boId,List<时间序列详情>>>
        Map<String,Map<Long,List<DynamicObject>>> f7Maps = new HashMap<>();
        // Maps a reference field name to the grouped history of the data it points to. That lets
        // getPlanHisList resolve base-setting references without issuing another query.
        f7Maps.put("vabasesetid",baseSetHisListMap);

        for (Long planId : fileEntryIds){
            List<DynamicObject> dynamicObjectList=planMap.get(planId);
            // A plan with no version in the window is left out of the result rather than mapped to
            // an empty sequence.
            if(null!=dynamicObjectList){
                // 根据人员的有效考勤方案，获取休假时间序列
                resultMap.put(planId,new TimeSeqAvailableBo(VaCalHelper.getPlanHisList(dynamicObjectList,ruleHisListMap,ruleSetMap,f7Maps)));
            }
        }
        log.debug("休假计算配置详情包配置逻辑结束。。。。");
        return resultMap;
    }

    /**
     * Versions whose "varule" reference is null add no id. Rules repeated across versions collapse
     * into one entry of the set.
     */
    private Set<Long> getRuleIdList(DynamicObject[] vaPlanHisList){
        Set<Long> ruleIdList = Sets.newHashSetWithExpectedSize(16);
        for(DynamicObject vaPlanHis:vaPlanHisList){
            DynamicObject vaRule=vaPlanHis.getDynamicObject("varule");
            if (Objects.nonNull(vaRule)){
                ruleIdList.add(vaRule.getLong("id"));
            }
        }
        return ruleIdList;
    }


}
