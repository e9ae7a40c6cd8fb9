/*
 * Turns overtime plan, rule and subcategory records (DynamicObject) into the in-memory models that
 * overtime calculation reads. getPlanList builds one OtAttPackage per plan and, for plans not
 * routed through the rule engine, calls getRule. getRule looks up that rule's history records in a
 * map the caller has already filled, keyed by rule id. It turns each record into a time-sequenced
 * OtRulePackage whose calculation entries hold compensation configs. For each detail row, getRule
 * also loads the history of the referenced overtime subcategory for the given date range and
 * passes it to buildOtSub. otSubIdSet gathers the subcategory ids that a rule refers to.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.rlotcal.OtDeductSubTimeItem;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.OtSubConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @description : 加班计算相关的一些常用方法
 */
public class OtCalcHelper {

    private static final Log logger = LogFactory.getLog(OtCalcHelper.class);

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private OtCalcHelper() {
    }

    /**
     * Builds one OtSubConfig per subcategory history record and wraps them in a
     * TimeSeqAvailableBo, so callers can pick the version that applies to a given date.
     */
    private static TimeSeqAvailableBo<OtSubConfig> buildOtSub(List<DynamicObject> dynamicObjects) {
        List<OtSubConfig> otSubConfigList = Lists.newArrayListWithExpectedSize(dynamicObjects.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            OtSubConfig.Builder sub = OtSubConfig.createSub();
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject);
            sub.setTimeSeqEntity(timeSeqEntity);
            String subtype = dynamicObject.getString("subtype");
            sub.setSubType(subtype);
            BigDecimal fixtimes = dynamicObject.getBigDecimal("fixtimes");
            sub.setFixTimes(fixtimes);
            String selectsub = dynamicObject.getString("selectsub");
            sub.setSelectSub(selectsub);
            BigDecimal destimes = dynamicObject.getBigDecimal("destimes");
            sub.setDesTimes(destimes);
            DynamicObjectCollection otTimeEntry = dynamicObject.getDynamicObjectCollection("entryentity");
            // Stays null, not an empty list, when the record has no segment rows, so readers of
            // getOtSubTimeItemList must handle null.
            List<OtSubTimeItem> otSubTimeList = null;
            // 没有分段时间配置也可以生效
            if (!CollectionUtils.isEmpty(otTimeEntry)) {
                otSubTimeList = getOtSubItem(otTimeEntry);
            }
            sub.setOtSubTimeItemList(otSubTimeList);
            BigDecimal start = dynamicObject.getBigDecimal("satisfyhours");
            BigDecimal deductHours = dynamicObject.getBigDecimal("deducthours");
            // Each record yields exactly one deduction item, built from the satisfyhours threshold
            // and deducthours on the record itself rather than from sub-rows.
            OtDeductSubTimeItem.Builder deductBuilder = OtDeductSubTimeItem.createSub();
            OtDeductSubTimeItem otDeductSubTimeItem = deductBuilder.setDeductHours(deductHours)
                    .setSatisfyhours(start)
                    .build();
            List<OtDeductSubTimeItem> otDeductSubTimeItemList = Lists.newArrayList(otDeductSubTimeItem);
            sub.setOtDeductSubTimeItemList(otDeductSubTimeItemList);
            otSubConfigList.add(sub.build());
        }
        return new TimeSeqAvailableBo<>(otSubConfigList);
    }

    /**
     * Turns each segment row into an OtSubTimeItem from its integer starttime and endtime, in row
     * order.
     */
    private static List<OtSubTimeItem> getOtSubItem(DynamicObjectCollection otTimeEntry) {
        List<OtSubTimeItem> otSubTimeList = Lists.newArrayListWithExpectedSize(otTimeEntry.size());
        for (DynamicObject dynamicObject : otTimeEntry) {
            int start = dynamicObject.getInt("starttime");
            int end = dynamicObject.getInt("endtime");
            OtSubTimeItem item = new OtSubTimeItem(start, end);
            otSubTimeList.add(item);
        }
        return otSubTimeList;
    }

    /**
     * True when the context holds no raw time buckets, i.e. no time pairs to calculate from.
     */
    public static boolean checkEmpty(TieContextStd context) {
        return context.getRawTimeBuckets().isEmpty();
    }

    public static TimeSeqInfoImpl getTimeSeqEntity( DynamicObject dynamicObject) {
        return TimeSeqEntityGenerateUtils.getTimeSeqEntity(
                dynamicObject);
    }

    /**
     * Returns one OtAttPackage per plan, in input order. Plans driven by the rule engine get an
     * empty rule list and an empty scene set. Their rules are resolved per date later through the
     * policy result.
     */
    public static List<OtAttPackage> getPlanList(List<DynamicObject> dynamicObjects, Map<Long, List<DynamicObject>> ruleHisListMap,LocalDate startDate,LocalDate endDate) {

        List<OtAttPackage> planHis = Lists.newArrayListWithExpectedSize(dynamicObjects.size());
        for (DynamicObject planDy : dynamicObjects) {
            TimeSeqAvailableBo<OtRulePackage> ruleBoVersionList = null;
            Set<String> otscenes = new HashSet();
            //获取考勤期间的规则
            if (!PolicyResultHelp.isRuleEngineByPlanID(planDy.getLong("id"))) {
                Long ruleBoId = HistoryEntityUtils.getDynamicObjectFieldId(planDy, "overworkrule");
                // The otscene value is comma-separated, so "1,3" becomes the set {"1","3"}.
                otscenes = Sets.newHashSet(String.valueOf(planDy.get("otscene")).split(","));
                ruleBoVersionList = OtCalcHelper.getRule(ruleBoId, ruleHisListMap,startDate,endDate);
            } else {
                ruleBoVersionList = new TimeSeqAvailableBo<>();
            }

            TimeSeqInfo timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(
                    planDy);
            // Queried once per plan. ruleWay is the value mapped to this plan's time-sequence id,
            // and is null when the query returns no entry for it.
            Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(Lists.newArrayList(planDy.getLong("id")));

            String ruleWay = ruleSetMap.get(timeSeqEntity.getId());

            OtAttPackage attPackage = new OtAttPackage(planDy.getLong("id"), planDy.getString("number"), timeSeqEntity, ruleBoVersionList, ruleWay, otscenes);

            planHis.add(attPackage);
        }

        return planHis;
    }

    /**
     * Returns an empty TimeSeqAvailableBo, after a debug log, when the map has no records or an
     * empty list for ruleId. Otherwise each history record becomes one OtRulePackage, so version
     * selection by date works on the same sequence the map supplied.
     */
    public static TimeSeqAvailableBo<OtRulePackage> getRule(Long ruleId, Map<Long, List<DynamicObject>> ruleHisListMap,LocalDate startDate,LocalDate endDate) {

        List<DynamicObject> ruleEntityList = ruleHisListMap.get(ruleId);
        if (CollectionUtils.isEmpty(ruleEntityList)) {
            logger.debug("ruleId={} ruleEntityList is null", ruleId);
            return new TimeSeqAvailableBo<>();
        }
        List<OtRulePackage> rulePackageList = Lists.newArrayListWithExpectedSize(ruleEntityList.size());
        for (DynamicObject object : ruleEntityList) {
            OtRulePackage.Builder builder = OtRulePackage.getRule();
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(
                    object);

            builder.setTimeSeqEntity(timeSeqEntity);

            List<OtRuleCalConfig> otRuleCalConfigList = new ArrayList<>(16);
            DynamicObjectCollection dynamicObjectCollection = object.getDynamicObjectCollection("overworkcalentry");
            if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
                for (DynamicObject entry : dynamicObjectCollection) {
                    List<OtRuleCalCompenConfig> compenConfigs = Lists.newArrayListWithExpectedSize(16);
                    entry.getDynamicObjectCollection("overworkcaldetail").stream().forEach(item -> {
                        // Runs one history lookup per detail row for the single subcategory that
                        // row references, limited to startDate..endDate. The number of lookups
                        // grows with the number of detail rows.
                        DynamicObject[] otSubHisList = InitHelper.getHisDyArr("wtp_otsub",  Sets.newHashSet(item.getLong("overtimesub.id")), startDate, endDate);

                        // Each detail row becomes one compensation config. Its single referenced
                        // ids (original, result, sub and calculation projects) are wrapped in
                        // one-element sets to fit the config's set-typed fields.
                        compenConfigs.add(OtRuleCalCompenConfig.getBuilder()
                                .setOtSubConfig(buildOtSub(Arrays.asList(otSubHisList)))
                                .setBaseDataId(item.getLong("id"))
                                .setBfroundingRule(item.getLong("bfroundingrule.id"))
                                .setOriginalCalPrjSet(Collections.singleton(item.getLong("originalcalprj.id")))
                                .setOriginalconf(item.getBigDecimal("originalconf"))
                                .setOriginalPrjSet(Collections.singleton(item.getLong("originalprj.id")))
                                .setResultPrjSet(Collections.singleton(item.getLong("resultprj.id")))
                                .setSubPrjSet(Collections.singleton(item.getLong("subprj.id")))
                                .setOtcompenmode(item.getLong("otcompenmode.id")).build());
                    });
                    // The entry-level config receives every compensation config built from that
                    // entry's detail rows, in row order.
                    OtRuleCalConfig otRuleCalConfig = makeOtRuleCalConfigByEntry(entry, compenConfigs);
                    otRuleCalConfigList.add(otRuleCalConfig);
                }
            }
            builder.setOtRuleCalConfigList(otRuleCalConfigList);
            rulePackageList.add(builder.build());
        }
        return new TimeSeqAvailableBo<>(rulePackageList);
    }

    /**
     * 获取某条加班规则用到的所有的加班小类
     */
    public static Set<Long> otSubIdSet(DynamicObject otrulDy){

        // Ids repeated across entries or detail rows collapse into a single element, because both
        // the per-collection results and the result are sets.
        Set<Long> otSubIdSet = Sets.newHashSetWithExpectedSize(16);
        // 得到所有的加班时长计算规则行
        Set<DynamicObjectCollection> dynamicObjectCollections = otrulDy.getDynamicObjectCollection("overworkcalentry").stream().map(entry -> entry.getDynamicObjectCollection("overworkcaldetail")).collect(Collectors.toSet());
        // 加班规则用到的所有的加班小类的集合
        for (DynamicObjectCollection dycollection : dynamicObjectCollections) {
                otSubIdSet.addAll(dycollection.stream().map(dy->dy.getLong("overtimesub.id")).collect(Collectors.toSet()));
        }
        return otSubIdSet;
    }

    /**
     * 根据加班时长计算规则行构建计算配置
     */
    private static OtRuleCalConfig makeOtRuleCalConfigByEntry(DynamicObject entry, List<OtRuleCalCompenConfig> otRuleCalCompenConfigs) {
        // Copies the entry's data source, overtime type, id, employee-choice flag, limit scope and
        // date-range condition. It then attaches the compensation configs built by getRule.
        return new OtRuleCalConfig.Builder()
                .setDataSources(entry.getLong("datasource.id"))
                .setOtType(entry.getLong("ottype.id"))
                .setBaseDataId(entry.getLong("id"))
                .setIsempchoice(entry.getBoolean("isempchoice"))
                .setLimitscope(entry.getString("limitscope"))
                .setDateRangeCondition(entry.getString("daterangecondition"))
                .setOtRuleCalCompenConfig(otRuleCalCompenConfigs).build();
    }

    private static String getOtCompenMode(String otCompenModeNum) {
        String result;
        if (HRStringUtils.equals(otCompenModeNum, "A01")) {
            result = "2";
        } else if (HRStringUtils.equals(otCompenModeNum, "A02")) {
            result = "3";
        } else if (HRStringUtils.equals(otCompenModeNum, "A03")) {
            result = "4";
        } else {
            result = "1";
        }
        return result;
    }

}
