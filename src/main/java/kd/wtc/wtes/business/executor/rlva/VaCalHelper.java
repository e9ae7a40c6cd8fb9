/*
 * Builds time-sequenced packages for leave calculation from history records loaded elsewhere and
 * passed in as maps keyed by id. Each plan history becomes a VaAttPackage that carries its rule
 * way and, unless the way is "2", the history versions of its leave rule. Each rule version is
 * built by dealOneRule into a VaRulePackage holding one VaCalculateRule per entry row. A row also
 * gets a base-set time sequence when f7Maps supplies versions under "vabasesetid". getHisDyArr,
 * getBaseSetIdList and checkEmpty are standalone helpers for loading history arrays, collecting
 * base-set ids and checking for raw buckets.
 */
package kd.wtc.wtes.business.executor.rlva;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * @Description:休假计算用到的数据封装与查询
 *
 */

public class VaCalHelper {
    private static final Log LOG = LogFactory.getLog(VaCalHelper.class);

    @Deprecated
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList, Map<Long, List<DynamicObject>> ruleHisListMap) {

        // Passes an empty rule-way map, so every plan's rule way is null and a rule is attached
        // whenever varule is set.
        return getPlanHisList(ofCurrPlanHisList, ruleHisListMap, Maps.newHashMap());
    }

    @Deprecated
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList, Map<Long, List<DynamicObject>> ruleHisListMap,
                                                    Map<Long, String> ruleSetMap) {
        // Passes empty f7Maps, so no calculation rule receives a base-set time sequence.
        return getPlanHisList(ofCurrPlanHisList, ruleHisListMap, ruleSetMap, Maps.newHashMapWithExpectedSize(16));
    }
    /**
     * 用于封装来源考勤数据，适配时间序列
     *
     * @param ofCurrPlanHisList
     * @param ruleHisListMap
     * @param ruleSetMap
     * @param f7Maps
     */
    public static List<VaAttPackage> getPlanHisList(List<DynamicObject> ofCurrPlanHisList, Map<Long, List<DynamicObject>> ruleHisListMap, Map<Long,
            String> ruleSetMap, Map<String, Map<Long, List<DynamicObject>>> f7Maps) {

        // Output keeps the input order, one package per plan history record.
        List<VaAttPackage> planHisList = Lists.newArrayListWithExpectedSize(ofCurrPlanHisList.size());
        for (DynamicObject planHis : ofCurrPlanHisList) {
            VaAttPackage vaAttPackage = new VaAttPackage(getTimeSeqEntity(planHis));
            //维护是否规则优先
            String ruleWay = ruleSetMap.get(planHis.getLong("id"));
            vaAttPackage.setRuleWay(ruleWay);
            // Rule way "2" skips the rule entirely, and so does a plan without a varule reference.
            // In both cases the package's rule is left unset.
            if (!HRStringUtils.equalsIgnoreCase("2", ruleWay) && planHis.get("varule") != null) {
                DynamicObject vaRule = planHis.getDynamicObject("varule");
                // History versions are looked up by the referenced rule's id, so ruleHisListMap
                // must be keyed the same way.
                TimeSeqAvailableBo<VaRulePackage> ruleBo = dealOneRule(ruleHisListMap, vaRule.getLong("id"), f7Maps);
                vaAttPackage.setVaRule(ruleBo);

            }
            planHisList.add(vaAttPackage);
        }
        return planHisList;

    }

    @Deprecated
    public static TimeSeqAvailableBo<VaRulePackage> dealOneRule(Map<Long, List<DynamicObject>> ruleHisListMap, long ruleId) {
        // Empty f7Maps means the base-set lookup below gets null, and no base-set sequences are
        // attached.
        return dealOneRule(ruleHisListMap, ruleId, Maps.newHashMapWithExpectedSize(16));
    }
    /**
     * 处理单个规则
     *
     * @param ruleHisListMap
     * @param ruleId
     * @param f7Maps
     * @return
     */
    public static TimeSeqAvailableBo<VaRulePackage> dealOneRule(Map<Long, List<DynamicObject>> ruleHisListMap, long ruleId, Map<String,
            Map<Long, List<DynamicObject>>> f7Maps) {
        // May be null when the caller did not load base sets; createCalCulRule checks it with
        // MapUtils.isNotEmpty, which treats null as empty.
        Map<Long, List<DynamicObject>> vaBaseSetMap = f7Maps.get("vabasesetid");
        // An unknown rule id yields an empty list, giving a TimeSeqAvailableBo with no versions
        // rather than an exception.
        List<DynamicObject> vaRuleHisList = ruleHisListMap.getOrDefault(ruleId, new ArrayList<>());
        List<VaRulePackage> rulePackageList = new ArrayList<>(10);
        for (DynamicObject vaRuleHis : vaRuleHisList) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(vaRuleHis);
            long id = vaRuleHis.getLong("id");
            String number = vaRuleHis.getString("number");
            // 采用fluent方式链式调用
            rulePackageList.add(new VaRulePackage(id, number).setTimeSeqEntity(timeSeqEntity)
                    .setVaCalculateRules(buildVaRule(vaRuleHis, vaBaseSetMap))
            );

        }
        return new TimeSeqAvailableBo<>(rulePackageList);
    }

    private static List<VaCalculateRule> buildVaRule(DynamicObject vaRuleHis, Map<Long, List<DynamicObject>> vaBaseSetMap) {
        // One VaCalculateRule per entry row of the given rule version, in row order.
        DynamicObjectCollection calculateRules = vaRuleHis.getDynamicObjectCollection("entryentity");
        return calculateRules.stream().map(calculateRule -> createCalCulRule(vaRuleHis, calculateRule, vaBaseSetMap))
                .collect(Collectors.toList());
    }

    private static VaCalculateRule createCalCulRule(DynamicObject vaRuleHis, DynamicObject entryRow,
                                                    Map<Long, List<DynamicObject>> vaBaseSetMap) {
        String condition = entryRow.getString("daterangecondition");
        // Parsed first: an unreadable condition throws before any rule is built, and an empty one
        // leaves the DTO null.
        AccessDto accessDto = getAccessDto(condition);
        VaCalculateRule vaCalculateRule = new VaCalculateRule()
                .setId((Long)vaRuleHis.getPkValue())
                .setNumber(vaRuleHis.getString("number"))
                .setOriginId(getValueIFNonNull(entryRow.getDynamicObject("vaitem")))
                .setVaTypeId(getValueIFNonNull(entryRow.getDynamicObject("vatype")))
                .setLimitJson(entryRow.getString("limitscope"))
                .setDateRangeId(entryRow.getLong("basedataid"))
                .setDateConditionAccessDto(accessDto)
                .setResultId(getValueIFNonNull(entryRow.getDynamicObject("resultitem")))
                .setRoundAttId(getValueIFNonNull(entryRow.getDynamicObject("roundruleitem")))
                .setRoundRuleId(getValueIFNonNull(entryRow.getDynamicObject("roundrule")))
                .setDeductionRuleId(entryRow.getLong("deductrule.id"))
                .setQuota(entryRow.getBoolean("isquota"))
                .setTimeByDayItemId(entryRow.getLong("timebydayitem.id"))
                .setTimeByShiftItemId(entryRow.getLong("timebyshiftitem.id"));

        long vaBaseSetId = entryRow.getLong("vabasesetid.id");
        // With an empty or null base-set map the base-set sequence stays unset. With a non-empty
        // map but no versions for this id, an empty sequence is set.
        if (MapUtils.isNotEmpty(vaBaseSetMap)) {
            // 有基础设置数据时，设置基础设置的时间序列
            List<DynamicObject> vaBaseSetHisList = vaBaseSetMap.getOrDefault(vaBaseSetId, new ArrayList<>());
            vaCalculateRule.setVaBaseSetPackageTimeSeqBo(dealOneBaseSet(vaBaseSetHisList, vaBaseSetId));
        }
        return vaCalculateRule;
    }

    /**
     * Converts each base-set history version into a package carrying its dates, half-day type and
     * time-calculation type. An empty list yields a sequence with no versions.
     */
    private static TimeSeqAvailableBo<VaBaseSetPackage> dealOneBaseSet(List<DynamicObject> vaBaseSetHisList, long vaBaseSetId) {
        List<VaBaseSetPackage> vaBaseSetPackageList = new ArrayList<>(10);
        for (DynamicObject vaBaseSetHis : vaBaseSetHisList) {
            TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(vaBaseSetHis);
            long id = vaBaseSetHis.getLong("id");
            String number = vaBaseSetHis.getString("number");
            VaBaseSetPackage vaBaseSetPackage = new VaBaseSetPackage(id, number);
            vaBaseSetPackage.setTimeSeqInfo(timeSeqEntity);
            vaBaseSetPackage.setHalfDayType(vaBaseSetHis.getString("halfdaytype"));
            vaBaseSetPackage.setTimeCalcType(vaBaseSetHis.getString("timecalctype"));
            vaBaseSetPackageList.add(vaBaseSetPackage);
        }

        return new TimeSeqAvailableBo(vaBaseSetPackageList);
    }

    /**
     * 对象为空时返回0，否则返回其主键
     *
     * @param target
     */
    private static long getValueIFNonNull(DynamicObject target) {
        // The primary key is cast to Long, so this only works for entities with numeric keys.
        return target == null ? 0L : (Long)target.getPkValue();
    }

    /**
     * Returns null for an empty condition. On a parse failure it logs a warning and throws
     * WtesException with PARAM_VALIDATE_ERR, so one bad row stops the whole rule build.
     */
    private static AccessDto getAccessDto(String condition) {
        AccessDto dateConditionAccessDto = null;
        if (HRStringUtils.isNotEmpty(condition)) {
            try {
                dateConditionAccessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.PARAM_VALIDATE_ERR, "JsonProcessingException");
            }
        }
        return dateConditionAccessDto;
    }


    //获取对象的时间序列实体
    private static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject entity) {

        // Both the start (bsed) and end (bsled) dates must be present, since getLocalDate calls
        // toInstant on them. They are read in the system time zone, so the calendar day depends on
        // that zone.
        LocalDate bsed = getLocalDate(entity.getDate("bsed"));
        LocalDate bsled = getLocalDate(entity.getDate("bsled"));

        // The end date goes into blsed. The id is the history record's id and the bid is its boid
        // field.
        return TimeSeqInfoImpl.with().blsed(bsled).bsed(bsed).number(entity.getString("number")).id(entity.getLong("id")).bid(entity.getLong("boid")).build();
    }

    private static LocalDate getLocalDate(Date date) {
        // Converts the instant to a LocalDateTime in the system time zone and keeps only the date
        // part.
        return LocalDateTime.ofInstant(date.toInstant(), KDDateUtils.getSysTimeZone().toZoneId()).toLocalDate();
    }
    //获取历史数据

    public static DynamicObject[] getHisDyArr(String number, Set<Long> idSet, LocalDate startDate, LocalDate endDate) {

        // Zero ids are dropped only to decide whether querying is worthwhile. A set holding only
        // zeros, or an empty set, returns an empty array without touching the database.
        Set<Long> nonZeroIds =
                idSet.stream().filter(key -> key != 0).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(nonZeroIds)) {
            return new DynamicObject[0];
        }
        // The entity named by number is queried with the time-sequence condition built for the id
        // set and date range.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(number);
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(idSet, startDate, endDate);
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }

    public static boolean checkEmpty(TieContextStd context) {
        // Checks raw time buckets on the context, not the previous step's data nodes.
        return context.getRawTimeBuckets().isEmpty();
    }
    /**
     * Gathers the distinct base-set ids referenced by the entry rows of all given rule versions. A
     * null or empty array, or versions without rows, give an empty set.
     */
    public static Set<Long> getBaseSetIdList(DynamicObject[] vaRuleHisList) {
        Set<Long> baseSetIdList = Sets.newHashSetWithExpectedSize(16);
        if (ArrayUtils.isNotEmpty(vaRuleHisList)) {
            for (DynamicObject vaRuleHis : vaRuleHisList) {
                DynamicObjectCollection vaRuleEntity = vaRuleHis.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isNotEmpty(vaRuleEntity)) {
                    baseSetIdList.addAll(vaRuleEntity.stream().map(entryEntity -> entryEntity.getLong("vabasesetid" + ".id")).collect(Collectors.toSet()));
                }
            }
        }
        return baseSetIdList;
    }
}
