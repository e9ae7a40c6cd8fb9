/*
 * Builds attendance accounting schemes (TieScheme) for one account plan business id over a date
 * range. Plan versions valid in the range are loaded from the wtp_accountplan cache, and the step
 * ids that their phase subentries reference are gathered. Those steps are then loaded from
 * wtp_accountsteps in a single query. Each plan version is turned into a scheme whose phases hold
 * decision configs and time-sequenced step configs taken from that shared step list. All state is
 * local to each call.
 */
package kd.wtc.wtes.business.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.enums.CalculRuleTypeEnum;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Stateless static helpers; only listByAttPersonIdAndRangeDate is reachable from outside, and the
 * rest run in the order listAccountPlan, queryAccountStepList, genAccountPlan, genTiePhase,
 * getTieStepConfigList.
 */
public class AccountSchemeUtil {

    /**
     * Takes no person argument: the result depends only on the date range and the plan business
     * id, passed straight to listAccountPlan.
     */
    public static List<TieScheme> listByAttPersonIdAndRangeDate(LocalDate fromDate, LocalDate toDate,Long accountPlanBid) {
         return listAccountPlan(fromDate,toDate,accountPlanBid);
    }


    private static List<TieScheme> listAccountPlan(LocalDate fromDate, LocalDate toDate,Long accountPlanBid) {
        QFilter[] qFilter = TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate);
        // Inserting at index qFilter.length appends the boid condition after the date-range
        // conditions, so all of them apply together.
        qFilter = (QFilter[])HRArrayUtils.insertElement(qFilter,qFilter.length, new QFilter("boid", "=",accountPlanBid));
        //方案基础数据
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.
                loadFromCache("wtp_accountplan",qFilter);
        // With no plan version in range the step query is skipped and an empty list is returned.
        if(dynamicObjectsMap == null || dynamicObjectsMap.size() <= 0 ){
            return Collections.emptyList();
        }else{
            //核算步骤数据
            List<DynamicObject> accountStepList = AccountSchemeUtil.queryAccountStepList(dynamicObjectsMap.values(), fromDate, toDate);
            List<TieScheme> tieSchemeList = Lists.newArrayListWithExpectedSize(16);
            // One scheme is produced per loaded plan version, in the map's iteration order.
            for (Map.Entry<Object, DynamicObject> entry : dynamicObjectsMap.entrySet()) {
                tieSchemeList.add(AccountSchemeUtil.genAccountPlan(entry.getValue(),accountStepList));
            }
            return tieSchemeList;
        }
    }


    private static List<DynamicObject> queryAccountStepList(Collection<DynamicObject> dynamicObjects,
                                                       LocalDate fromDate, LocalDate toDate) {

        // A set removes duplicates across plan versions, e.g. two versions both referencing step 7
        // contribute the id 7 once.
        Set<Long> stepIdSet =  Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection collection =  dynamicObject.getDynamicObjectCollection("entryentity");
            if(CollectionUtils.isEmpty(collection)){
                continue;
            }
            Set<Long> stepSet = getStepIdSet(collection);
            if(CollectionUtils.isEmpty(stepSet)){
                continue;
            }
            stepIdSet.addAll(stepSet);
        }
        // All versions in the collection belong to one plan, so the first gives the account type.
        return getStepDyList(stepIdSet,dynamicObjects.iterator().next().getString("accountType"),fromDate,toDate);
    }


    private static Set<Long> getStepIdSet(DynamicObjectCollection collection) {
        Set<Long> stepIdSet =  Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject dyn : collection) {
            DynamicObjectCollection dynCollect  = dyn.getDynamicObjectCollection("subentryentity");
            if(CollectionUtils.isEmpty(dynCollect)){
                continue;
            }
            // Collects the referenced step id of every step subentry under this phase entry.
            stepIdSet.addAll(dynCollect.stream().map(ob->ob.getLong("stepid.id")).collect(Collectors.toSet()));
        }
        return stepIdSet;
    }

    private static List<DynamicObject> getStepDyList(Set<Long> stepIdSet, String accountType, LocalDate fromDate, LocalDate toDate) {
        // An empty id set returns at once, so no query is built with an empty "in" list.
        if(CollectionUtils.isEmpty(stepIdSet)){
            return Collections.emptyList();
        }
        QFilter[] qFilter = TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate);
        QFilter idQFilter = new QFilter("boid", "in",stepIdSet);
        // Only steps marked with the plan's account type belong to its scheme.
        QFilter accountTypeQFilter = new QFilter("accounttype", "like","%" + accountType + "%");

        // ArrayUtils.addAll returns a new array holding the date-range conditions plus the boid "in"
        // and account-type conditions.
        QFilter[] stepQFilter = ArrayUtils.addAll(qFilter,idQFilter,accountTypeQFilter);
        //核算步骤数据
        Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.
                loadFromCache("wtp_accountsteps",stepQFilter);
        if(dynamicObjectsMap == null || dynamicObjectsMap.size() == 0 ){
            return Collections.emptyList();
        }
        // Several versions of the same step boid can appear here, each valid somewhere in the
        // range; genTiePhase groups them per step.
        return dynamicObjectsMap.values().stream().collect(Collectors.toList());
    }

    /**
     * The scheme's time sequence comes from the plan version's id, boid, number and bsed/bsled
     * dates. The phase decision and phase lists are handed to the builder empty and are filled by
     * the loop below.
     */
    private static TieScheme genAccountPlan(DynamicObject dynamicObject, List<DynamicObject> accountStepList) {
        List<DecisionConfig> phaseDecisions = Lists.newArrayListWithExpectedSize(16);
        List<TiePhaseConfig> phaseProperties = Lists.newArrayListWithExpectedSize(16);
        TieScheme planProperties = TieScheme.withTimeSeq( new TimeSeqInfoImpl(
                        dynamicObject.getLong("id"),
                        dynamicObject.getLong("boid"),
                        dynamicObject.getString("number"),
                        WTCDateUtils.toLocalDate(dynamicObject.getDate("bsed")),
                        WTCDateUtils.toLocalDate(dynamicObject.getDate("bsled")))
        ).phaseDecisions(phaseDecisions)
                .phaseProperties(phaseProperties)
                .accountType(dynamicObject.getString("accountType"))
                .build();
        List<DynamicObject> phaseCollection = dynamicObject.getDynamicObjectCollection("entryentity");
        // A plan without phase entries yields a scheme with empty phase lists.
        if (phaseCollection == null){
            return planProperties;
        }
        // The loop counter becomes the phase index, so phase order follows the order of the entry
        // rows.
        for (int i = 0; i < phaseCollection.size(); i++) {
            DynamicObject phaseObject = phaseCollection.get(i);
            // Each phase contributes a decision keyed by the phase code of its phasetype, with
            // status EXCLUSION and the pointer chosen by its noreturnhandler code.
            phaseDecisions.add(new DecisionConfig(AccountStageTypeEnum.from(phaseObject.getLong("phasetype.id")).getPhaseCode(),
                    TieStatus.EXCLUSION,
                    getTiePointer(phaseObject.getString("noreturnhandler"))
            ));
            // The scheme being built is passed in so each phase config can refer back to it.
            TiePhaseConfig tiePhase = genTiePhase(planProperties,phaseObject,i,accountStepList);
            phaseProperties.add(tiePhase);
        }
        return planProperties;
    }

    /**
     * Maps the stored handler code to a pointer: "0" NEXT, "1" CONTINUE, "2" BREAK, "3" TERMINATE,
     * and "4" or any other string ERROR.
     */
    private static TiePointer getTiePointer(String hander) {
        TiePointer tiePointer;
        switch (hander){
            case "0":
                tiePointer =TiePointer.NEXT;
                break;
            case "1":
                tiePointer =TiePointer.CONTINUE;
                break;
            case "2":
                tiePointer =TiePointer.BREAK;
                break;
            case "3":
                tiePointer =TiePointer.TERMINATE;
                break;
            case "4":
                tiePointer =TiePointer.ERROR;
                break;
            default:
                tiePointer =TiePointer.ERROR;
                break;
        }
        return tiePointer;
    }

    /**
     * The phase number and phaseTypeId both come from phasetype.id, and index is the phase's
     * position within the plan. The step decision and step config lists start empty and are filled
     * per step subentry.
     */
    private static TiePhaseConfig genTiePhase(TieScheme planProperties, DynamicObject dynamicObject, int index,
                                              List<DynamicObject> accountStepList) {
        List<TimeSeqBo<TieStepConfig>> executorProperties = new ArrayList<>();
        List<DecisionConfig>  executorDecisions = Lists.newArrayListWithExpectedSize(16);
        TiePhaseConfig phaseProperties = TiePhaseConfig.with()
                .number(AccountStageTypeEnum.from(dynamicObject.getLong("phasetype.id")).getPhaseCode())
                .name(dynamicObject.getString("phasename"))
                .executorDecision(executorDecisions)
                .executorProperties(executorProperties)
                .planProperties(planProperties)
                .saveFlag(dynamicObject.getBoolean("phasesave"))
                .result(TiePhaseRusultEnum.from(dynamicObject.getString("phaseresultdeal")))
                .id(dynamicObject.getLong("id"))
                .index(index)
                .delete(dynamicObject.getBoolean("del"))
                .phaseTypeId(dynamicObject.getLong("phasetype.id"))
                .build();
        DynamicObjectCollection stepCollect = dynamicObject.getDynamicObjectCollection("subentryentity");
        // A phase without step subentries is returned with empty step lists.
        if(CollectionUtils.isEmpty(stepCollect)){
            return phaseProperties;
        }
        for (DynamicObject stepObject : stepCollect) {
            DynamicObject dy =stepObject.getDynamicObject("stepid");
            //过滤有效期内的核算步骤
            List<DynamicObject> boidDys = accountStepList.stream().filter(ob -> ob.getLong("boid") == dy.getLong("id")).collect(Collectors.toList());
            if(CollectionUtils.isEmpty(boidDys)){
                continue;
            }
            // The decision key is the enum code for step ids the enum knows; for UNKNOWN it falls
            // back to the step's own number.
            AccountStepEnum accountStepEnum = AccountStepEnum.from(dy.getLong("id"));
            executorDecisions.add(new DecisionConfig(
                    accountStepEnum==AccountStepEnum.UNKNOWN?stepObject.getString("stepid.number"):accountStepEnum.getCode(),
                    TieStatus.EXCLUSION,
                    getTiePointer(stepObject.getString("stepnoreturnhandler"))
            ));
            // Every valid version of one step goes into one multi-time-sequence entry, e.g. two
            // versions of step 7 with adjoining bsed/bsled ranges become one TimeSeqBo holding two
            // configs.
            List<TieStepConfig> tieStepConfigList = getTieStepConfigList(boidDys,phaseProperties);
            if(!CollectionUtils.isEmpty(tieStepConfigList)){
                executorProperties.add(TimeSeqBo.ofMultiTimeSeq(tieStepConfigList));
            }
        }
        return phaseProperties;
    }

    /**
     * Builds one TieStepConfig per step version, each with its own id, boid and bsed/bsled dates,
     * sharing the given phase.
     */
    private static List<TieStepConfig> getTieStepConfigList(List<DynamicObject> boidDys, TiePhaseConfig phaseProperties) {
        List<TieStepConfig> tieStepConfigList =  Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dy : boidDys) {
            String evaluatorName = null;
            // evaluatorName stays null when no calimpclass is set, and filterName likewise when no
            // filtertrueclass is set.
            DynamicObject calImpClassDy=dy.getDynamicObject("calimpclass");
            if(calImpClassDy != null){
                evaluatorName = calImpClassDy.getString("classpath");
            }
            DynamicObject filterClass =dy.getDynamicObject("filtertrueclass");
            String filterName =null;
            if(filterClass != null){
                filterName = filterClass.getString("classpath");
            }
            // The time-sequence number is the enum code looked up from the step boid, with no
            // fallback to the step number here.
            AccountStepEnum accountStepEnum=AccountStepEnum.from(dy.getLong("boid"));
            TieStepConfig stepConfig = TieStepConfig.withTimeSeq(new TimeSeqInfoImpl(dy.getLong("id"),
                    dy.getLong("boid"),accountStepEnum.getCode(),
                    WTCDateUtils.toLocalDate(dy.getDate("bsed")),
                    WTCDateUtils.toLocalDate(dy.getDate("bsled"))))
                    .tieUnitType(CalculRuleTypeEnum.from(dy.getString("calrule")).getValue())
                    .evaluatorName(evaluatorName)
                    .filterName(filterName)
                    .name(dy.getString("name"))
                    .number(dy.getString("number"))
                    .phaseProperties(phaseProperties)
                    .build();
                tieStepConfigList.add(stepConfig);
        }
        return tieStepConfigList;
    }

}
