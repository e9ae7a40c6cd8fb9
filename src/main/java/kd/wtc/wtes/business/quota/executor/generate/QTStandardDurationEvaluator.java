/*
 * Works out the standard quota amount for one attendance person, one quota type and one cycle
 * period. The amount is written both as quota item values and as the matching quota line details.
 * doEvaluate finds the scheme, rule and generation config in force on the chain date, then calls
 * genByQuotaAttItem. For the fixed generation type, preOrgChangeAttItem first splits the period at
 * administrative-org changes and runs genAttItem on each earlier segment; genAttItem then covers
 * the remaining segment. genAttItem tests each config entry's conditions on age, social work age,
 * company age, workplace and extension parameters. It handles an entry that starts or stops
 * matching on a change day, then builds values through genByFix or genByDy. These steps share
 * state through LINE-scope context variables, above all the line-detail list stored under the
 * DetailLogicKey index key, and through the config's detail-id-to-entry map, which the final
 * rounding step reads back.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailStandard;
import kd.sdk.wtc.wtes.business.qte.init.model.QuotaGenConditionExt;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.AttRcordSummaryUtils;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 定额生成标准时长计算类
 */
public class QTStandardDurationEvaluator implements QuotaEvaluatorStd {
    /**
     * Used only for debug output of the employment date, the condition parameters and the size of
     * the attendance-file version list.
     */
    private static final Log logger = LogFactory.getLog(QTStandardDurationEvaluator.class);
    /**
     * Keys of the share map that genPercent returns: PRE_KEY holds the share of the period before
     * a change date, and CURR_KEY holds the share from that date on.
     */
    private static final String PRE_KEY = "pre";
    private static final String CURR_KEY = "curr";
    /**
     * Condition parameter names that also serve as change-day types; convertTypeKey maps both to
     * the keys that EmployeeDateRecorder expects.
     */
    private static final String WORK_AGE = "workage";
    private static final String COMPANY_AGE = "companyage";
    private static final String WTP_QTGENCONFIG = "wtp_qtgenconfig";
    /**
     * Keys of the map that preOrgChangeAttItem returns: the last org change date, and the fraction
     * of the period left after the earlier org segments.
     */
    private static final String ORG_CHANG_DATE = "orgChangDate";
    private static final String ORG_AFTER_CONVERT = "afterconvert";



    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Passes null data nodes; the evaluation reads everything from the context.
        return doEvaluate(context, null);
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextstd, List<QuotaDataNodeStd> dataNodes) {

        // The chain date is the reference day for choosing the scheme, the rule and the config
        // version.
        LocalDate endDate = contextstd.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        QTScheme qtScheme = attFileModel.getAttQtPackage(endDate);
        // A missing scheme ends this quota type with an INFO exclusion rather than an error, so
        // other work in the run can go on.
        if (qtScheme == null){
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("{}未找到有效定额方案。",
                    "QTStandardDurationEvaluator_3", "wtc-wtes-business", new Object[]{WTCDateUtils.format(endDate)})));
        }
        // A scheme whose rule cannot be resolved is treated as a configuration error and aborts
        // with a business exception.
        QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig( contextstd, qtScheme, endDate);
        if (qtRule == null) {
            throw new KDBizException(ResManager.loadKDString("没有配置规则。", "QTStandardDurationEvaluator_0", "wtc-wtes-business",
                    new Object[0]));
        }
        String ruleKey = "matchRuleLineVar" + attFileModel.getId();
        // Publishes the matched rule in LINE scope under a key built from the attendance-file
        // version id; preOrgChangeAttItem stores the rule for each earlier version the same way.
        contextstd.setVariable(ruleKey, qtRule, VScope.LINE);
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        // Keeps only the calculation rules whose quota type is the one this context is computing.
        qtCalRules = qtCalRules.stream().filter(qt -> contextstd.getQuotaTypeId().equals(qt.getQtType().getId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(qtCalRules)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("未匹配【定额规则】下的计算规则，请检查【考勤档案】下【定额方案】内的【定额规则】的配置项。","QTStandardDurationEvaluator_1", "wtc-wtes-business",new Object[0])));
        }
        //该定额方案只对应一个定额类型
        QTGenConfig genConfig = qtCalRules.get(0).getGenConfig().getVersionByDate(endDate);
        List<QuotaAttItemValue> attItemValues = new ArrayList<>(16);
        // The default factor of one leaves values unchanged. For a context spanning business
        // objects, the util computes the factor and may also put values into attItemValues itself.
        BigDecimal crossBoConversion = BigDecimal.ONE;
        if(QuotaCrossManageOrgUtils.isCrossBo(contextstd)){
            crossBoConversion = QuotaCrossManageOrgUtils.crossBoConVersion(contextstd, genConfig, qtCalRules.get(0), attItemValues);
        }
        // A null factor skips generation, but the extension hook still runs and a success result
        // is still returned with whatever the list holds.
        if(crossBoConversion!=null) {
            genByQuotaAttItem(qtCalRules.get(0), genConfig, contextstd, attItemValues, crossBoConversion);
        }
        // Extension plugins get the finished values under the "standardgen" key, with
        // buildQuotaDetail as the converter from line details to SDK details.
        QteGenExtPluginUtils.afterDoEvalua(contextstd, attItemValues, "standardgen",
                QTStandardDurationEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(attItemValues);
    }

    /**
     * Only the two age kinds are renamed; other types such as "age" pass through unchanged.
     */
    private String convertTypeKey(String type) {
        if (type.equals(WORK_AGE)) {
            return "socialWork";
        } else if(type.equals(COMPANY_AGE)) {
            return "companyWork";
        } else {
            return type;
        }
    }

    /**
     * With no recorder, an empty list is returned, so this age kind adds no change days.
     */
    private List<QuotaChageDay> getQuotaChangeDay(EmployeeDateRecorder dateRecorder, String type, Date start, Date end) {
        if (dateRecorder == null) {
            return new ArrayList<>(16);
        }
        String newType = convertTypeKey(type);
        // The recorder is asked with its own key for the days in the range on which the age value
        // changes.
        List<QuotaChageDay> quotaChageDays = dateRecorder.computeChangeDay(newType, start, end);
        if(!WTCCollections.isEmpty(quotaChageDays)) {
            // Restores the condition-parameter name on every change day, so later matching against
            // WORK_AGE and COMPANY_AGE and the paramMp keys all work.
            quotaChageDays.forEach(quotaChageDay -> quotaChageDay.setType(type));
        }
        return quotaChageDays;
    }

    /**
     * Returns 0 without a recorder. The recorder's value is truncated to a whole number of years.
     */
    private int computeTypeAge(EmployeeDateRecorder dateRecorder, String type, Date date) {
        if (dateRecorder == null) {
            return 0;
        }
        type = convertTypeKey(type);
        return (int) dateRecorder.getTypeAgeInDate(type, date);
    }

    private void genByQuotaAttItem(QTCalRule qtCalRule, QTGenConfig genConfig, QuotaContextStd contextstd,  List<QuotaAttItemValue> attItemValues, BigDecimal crossBoConversion){
        // The segment start is the start day of the current business object, which can be later
        // than the period start.
        Date startDate = QuotaContextUtil.getBoStartDay(contextstd);
        Date endDate = WTCDateUtils.toDate(contextstd.getChainDate());
        List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        // A config with no entries produces nothing, not even the org-split segments.
        if (CollectionUtils.isEmpty(entries)) {
            return ;
        }

        QTConvertEnum qtConvertEnumOrg = genConfig.getConvertByOrg();
        Boolean transferOrgTag = genConfig.getTransferOrg();
        BigDecimal afterOrg = BigDecimal.ONE;
        Date orgChangDate = null;
        AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        // Only the fixed generation type is split by org change. For the dynamic type, afterOrg
        // stays one and orgChangDate stays null.
        if (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum() ) {
            Map<String, Object> map = preOrgChangeAttItem(attFileCabinet, contextstd, qtConvertEnumOrg, genConfig, attItemValues, crossBoConversion);
            afterOrg = (BigDecimal) map.get(ORG_AFTER_CONVERT);
            orgChangDate = (Date) map.get(ORG_CHANG_DATE);
        }
        // When org transfer is off, the first org segment that generated something keeps the whole
        // amount, so the remaining segment is skipped. Transfer must be set, because the Boolean
        // is unboxed here.
        if (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum() && !transferOrgTag && CollectionUtils.isNotEmpty(attItemValues)) {
            return ;
        }
        // The remaining segment starts at the later of the business-object start and the last org
        // change date. For example, with a start on day 1 and a change on day 21, generation
        // covers day 21 to the chain date.
        Date startDay = orgChangDate != null && startDate.before(orgChangDate) ? orgChangDate : startDate;
        genAttItem(contextstd, genConfig, attItemValues, startDay, afterOrg, qtCalRule, endDate, genConfig,crossBoConversion);
    }

    /**
     * Generates values for one date segment [startDay, endDay] with the config in force for it.
     * orgConvert is the segment's share of the period and later scales every fixed value.
     * lastGenConfig is the config of the current period and supplies the transfer and conversion
     * flags used by upateVaule.
     */
    private void genAttItem(QuotaContextStd contextstd, QTGenConfig genConfig, List<QuotaAttItemValue> attItemValues,
                            Date startDay, BigDecimal orgConvert, QTCalRule qtCalRule, Date endDay, QTGenConfig lastGenConfig,BigDecimal crossBoConversion) {

        // Decides how an entry that crosses a change day is split: by days, by months, or not at
        // all.
        QTConvertEnum qtConvertEnum = genConfig.getConvertByCondition();
        List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        /** 用来获取参与者在某天的信息 **/
        AttendPersonData attendPersonData = (AttendPersonData) contextstd.getInitParam("ATT_PERINFO");
        /** 用来获取项目在某日的信息  **/
        AttItemSpecData attItemSpecData = contextstd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // The person is looked up by the context's attendance person id and must be present in the
        // preloaded data.
        AttendPerson attendPerson = attendPersonData.getBid2AttendPersonMap().get(contextstd.getAttPersonId());
        /** 周期起始时间 **/
        Date startDate = contextstd.getCircleRestVo().getStartDate();
        /** 周期结束时间 **/
        Date endDate = contextstd.getCircleRestVo().getEndDate();
        // Without an employee list there is no recorder, so social and company age start at 0 and
        // produce no change days.
        EmployeeDateRecorder dateRecorder = null;
        if (attendPerson.getEmployeeList() != null) {
            long bid = attendPerson.getEmployeeList().getBid();
            dateRecorder = attendPersonData.getEmployeeDateRecorder(bid);
        }
        PerNonTsProp perNonTsProp = attendPerson.getPerNonTsProp();
        /** 出生日期 **/
        Date birthDay = perNonTsProp.getBirthDay();

        List<QuotaChageDay> chageDays = new ArrayList<>(16);
        // Age change days inside the segment are added under the type "age"; they change condition
        // values but never start a split.
        List<QuotaChageDay> chageAgeDates = QTConditionsUtils.calculateChangeAge(birthDay, startDay, endDay, "age");
        if (!CollectionUtils.isEmpty(chageAgeDates)) {
            chageDays.addAll(chageAgeDates);
        }
        /** 年龄 **/
        int startAge = QTConditionsUtils.calculateAge(birthDay, startDay);
        List<QuotaChageDay> chageWorkDates = getQuotaChangeDay(dateRecorder, WORK_AGE, startDay, endDay);
        if(!CollectionUtils.isEmpty(chageWorkDates)) {
            chageDays.addAll(chageWorkDates);
        }
        /** 社会工龄 **/
        int startWorkAge = computeTypeAge(dateRecorder, WORK_AGE, startDay);


        /* 用工日期 */
        Date employDay = null;
        // The employment date is the start of the employee version in force on the chain date.
        if (attendPerson.getEmployeeList() != null && attendPerson.getEmployeeList().getVersionByDate(contextstd.getChainDate()) != null) {
            employDay = attendPerson.getEmployeeList().getVersionByDate(contextstd.getChainDate()).getStartDate();
            logger.debug("用工日期" + WTCDateUtils.date2Str(employDay, "yyyy-MM-dd"));
        }
        // With no employee version on the chain date, the segment produces no values at all.
        if (employDay == null) {
            return;
        }

        List<QuotaChageDay> chageEmployDates = getQuotaChangeDay(dateRecorder, COMPANY_AGE, startDay, endDay);
        if (!CollectionUtils.isEmpty(chageEmployDates)) {
            chageDays.addAll(chageEmployDates);
        }
        /* 司龄 */
        int startCmpAge = computeTypeAge(dateRecorder, COMPANY_AGE, startDay);
        // 确定顺序
        chageDays = chageDays.stream().sorted(Comparator.comparing(QuotaChageDay::getChangeDate)).collect(Collectors.toList());
        /** 工作地 **/
        Long workPlace = getWorkpalce(attendPersonData, contextstd);
        /** 参数 **/
        Map<String, Object> paramMp = buidStartParamMp(startAge, startWorkAge, startCmpAge, workPlace);
        Map<String, Object> extParamMp = buidParamExtMp(contextstd);
        if (extParamMp != null) {
            paramMp.putAll(extParamMp);
        }
        /** 年龄工龄变化后才满足的条目 **/
        Map<String, List<QTGenConfigEntry>> curConditionMap = new LinkedHashMap<>(2);
        /** 年龄工龄变化前才满足的条目 **/
        Map<String, List<QTGenConfigEntry>> preConditionMap = new LinkedHashMap<>(2);
        /** 条件中用到的参数 **/
        Set<String> paramSet = new HashSet<>();
        // Fills curConditionMap, preConditionMap and paramSet as side effects, and returns the
        // entries that match at the segment start.
        List<QTGenConfigEntry> entriesConditions = getConditionEntry(chageDays, genConfig, paramMp, curConditionMap, preConditionMap, paramSet);
        /** 交叉参数名称 */
        List<String> changNames = chageDays.stream().filter(chageDay -> !"age".equals(chageDay.getType())).map(QuotaChageDay::getType).collect(Collectors.toList());
        String paramName = getCrossName(changNames, preConditionMap, curConditionMap);
        // The split date is the first change day of the chosen parameter. It is null when the name
        // is empty or is not one of the two age kinds.
        Date chageDate = getChangeDate(paramName, chageEmployDates, chageWorkDates);

        // Checked after getConditionEntry because paramSet is only filled when change days exist.
        // A condition on social work age with no social-work records then stops the whole
        // evaluation.
        if (paramSet.contains(WORK_AGE) && (null == dateRecorder || CollectionUtils.isEmpty(dateRecorder.getSocialWorkDPListAsc()))) {
            String qtTypeName = genConfig.getQtType().getName();
            throw new KDBizException(ResManager.loadKDString("{0}生成失败，参加工作日期为空，请维护。", "QTStandardDurationEvaluator_4", "wtc-wtes-business", new Object[] {qtTypeName}));
        }
        /**
         * 默认取第一个
         */
        AtomicReference<QTGenConfigEntry> firstEntry = new AtomicReference<>();
        // An entry that becomes valid on a change day takes priority over one that matches at the
        // segment start. Because getCrossName may already have trimmed curConditionMap, this sees
        // only the remaining keys.
        if(!CollectionUtils.isEmpty(curConditionMap)){
            for(Map.Entry<String, List<QTGenConfigEntry>> entry: curConditionMap.entrySet()){
                if(CollectionUtils.isEmpty(entry.getValue())){
                    continue;
                }
                firstEntry.set(entry.getValue().get(0));
                break;
            }
        } else if(!CollectionUtils.isEmpty(entriesConditions)){
            firstEntry.set(entriesConditions.get(0));
        }
        // The share map is built only when split generation is on and a change date exists;
        // otherwise it stays empty.
        Map<String, BigDecimal> map = new HashMap<>(2);
        if(genConfig.getGenCondition() && chageDate!=null){
            map = genPercent(qtConvertEnum, chageDate,startDate, endDate);
        }

        QTGenConfigEntry preFirstEntry = null;
        QTGenConfigEntry curFirstEntry = null;
        // The entry that stops matching and the entry that starts matching on the chosen
        // parameter's change day; these two drive the split.
        if (!CollectionUtils.isEmpty(preConditionMap) && !StringUtils.isEmpty(paramName)) {
            preFirstEntry = getFirstEntry(preConditionMap, paramName);
        }
        if (!CollectionUtils.isEmpty(curConditionMap) && !StringUtils.isEmpty(paramName)) {
            curFirstEntry = getFirstEntry(curConditionMap, paramName);
        }
        /** 交叉标识 */
        boolean crossTag = false;
        // A split happens only when the two entries carry different values. For example, 5 before
        // and 7 after gives a split; 5 and 5 does not.
        if (preFirstEntry != null && curFirstEntry != null) {
            crossTag = preFirstEntry.getValue().compareTo(curFirstEntry.getValue()) != 0;
        }
        AtomicBoolean isAllNoCondition = new AtomicBoolean(true);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        // Pool details of this period that were produced by earlier generation; genByFix and
        // genByDy may reuse one of them instead of creating a new detail.
        List<QTLineDetail> qtLineDetails = getCurperiodLineDetail(contextstd, genConfig, attFileModel);
        List<QuotaAttItemValue> quotaAttItemValues = new ArrayList<>();
        // Picks the entries to generate. Unmatched entries before the last are skipped. If nothing
        // matched by the last index, entry 0 is generated with value zero. With three entries
        // where only index 1 matches, index 1 generates and index 2 is skipped because something
        // was already generated.
        for (int index = 0; index < entries.size(); index++) {
            QTGenConfigEntry entry = entries.get(index);
            QTGenConfigEntry qtEntry = firstEntry.get();
            // When a split pair exists, only the pre and cur entries qualify; otherwise only
            // firstEntry does.
            boolean conditionTag = checkCondition(entry, qtEntry, preFirstEntry, curFirstEntry);
            entry = !conditionTag && index + 1 == entries.size() ? entries.get(0) : entry;
            // 不满足条件且不是最后一条时跳过
            if (!conditionTag && index < entries.size() - 1) {
                continue;
            }
            // 最后一条不满足条件，且前面已有条目生成时跳过
            if (!isAllNoCondition.get() && index == entries.size() - 1 && !conditionTag) {
                continue;
            }
            isAllNoCondition.set(false);
            Date changStartDate = null;
            Date changEndDate = null;
            if (QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum()) {
                // The zero value covers the case where entry 0 is generated as a fallback at the
                // last index.
                BigDecimal value = conditionTag ? entry.getValue() : BigDecimal.ZERO;
                if(genConfig.getGenCondition() && preFirstEntry != null && curFirstEntry != null){
                    // The outgoing entry gets the part from the segment start to the day before
                    // the change. If no split applies it is skipped, and the incoming entry then
                    // yields its full value.
                    if (entry.equals(preFirstEntry) ) {
                        if (!crossTag ) {
                            continue;
                        }
                        changStartDate = startDay;
                        if (chageDate != null) {
                            changEndDate = WTCDateUtils.addDays(chageDate, -1);
                        }
                        value = getPreCrossValue(genConfig, value, preFirstEntry, map);
                        // A null value means the outgoing entry generates nothing, because with no
                        // conversion and generation-date timing only the incoming entry counts.
                        if (value == null) {
                            continue;
                        }
                    } else if (crossTag && entry.equals(curFirstEntry)) {
                        changStartDate = chageDate;
                        changEndDate = endDay;
                        value = getCurCrossValue(genConfig, value, preFirstEntry, map);
                    }
                }
                // Values and line details are created here before scaling; the org factor,
                // business-object factor and rounding are applied after the loop.
                List<QuotaAttItemValue> curAttItemValues = genByFix(entry, qtCalRule, attItemSpecData, contextstd, genConfig, value, qtLineDetails, crossTag, endDay);
                // The same value objects go into both lists, so later changes made through
                // quotaAttItemValues also reach the returned results.
                quotaAttItemValues.addAll(curAttItemValues);
                if (!CollectionUtils.isEmpty(curAttItemValues)) {
                    // Only an unconverted incoming entry has its generation start moved to the
                    // change date, and updateGenStartday does that only under change-date timing.
                    boolean isCross = crossTag && entry.equals(curFirstEntry) && genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE;
                    updateGenStartday(curAttItemValues, changStartDate, changEndDate, genConfig, isCross);
                    attItemValues.addAll(curAttItemValues);
                }
            } else {
                // The dynamic type takes its value from attendance record sums. It does not use
                // the split logic, and its org end day is always the chain date.
                List<QuotaAttItemValue> dyQuotaAttItemValues = genByDy(entry, qtCalRule, attItemSpecData, contextstd, genConfig, conditionTag, qtLineDetails, crossBoConversion);
                if(!CollectionUtils.isEmpty(dyQuotaAttItemValues)){
                    dyQuotaAttItemValues.forEach(qt -> qt.getAttItemInstance().setOrgEndDay(contextstd.getChainDate()));
                    attItemValues.addAll(dyQuotaAttItemValues);
                }
            }
        }
        // Only fixed-type values are collected here, so this post-processing never touches dynamic
        // values.
        if (!CollectionUtils.isEmpty(quotaAttItemValues)) {
            // Values are re-divided only when the segment does not cover the whole period, either
            // at its start or at the end-of-day of its end.
            if (startDay.compareTo(startDate) != 0 || WTCDateUtils.getDayLastDate(endDay).compareTo(endDate) != 0) {
                upateVaule(lastGenConfig, genConfig, chageDate, quotaAttItemValues, startDay, endDay);
            }
            int periodNum = contextstd.getCircleRestVo().getIndex();
            String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
            // The shared line-detail list for this period, filled by genByFix, so each detail can
            // be synced with its final value.
            List<QTLineDetail> qtUpdateLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);
            quotaAttItemValues.forEach(qt -> {
                BigDecimal value = qt.getAttItemInstance().getItemValue();
                // For example, an entry value of 10 in a segment holding half the period, with a
                // business-object factor of one, becomes 5 before rounding.
                value = value.multiply(orgConvert).multiply(crossBoConversion);
                Date startBeginDay = WTCDateUtils.getDayBegin(startDay);
                Date endBeginDay = WTCDateUtils.getDayBegin(endDay);
                Date startBeginDayVo = WTCDateUtils.getDayBegin(startDate);
                Date endBeginDayVo = WTCDateUtils.getDayBegin(endDate);
                // The entry is found through the map that genByFix filled, keyed by the detail id
                // stored on the instance, so the entry's own rounding rule is applied.
                QTGenConfigEntry entry = genConfig.getQtGenCfEntryByDetail(qt.getAttItemInstance().getQtDetailId());
                value = QuotaContextUtil.roundValue(contextstd, entry.getRoundRule(), value);
                qt.getAttItemInstance().setItemValue(value);
                // A partial segment is marked with its own range, unless the split logic has
                // already set a change range.
                if ((startBeginDayVo.compareTo(startBeginDay) != 0 || endBeginDayVo.compareTo(endBeginDay) != 0) && qt.getAttItemInstance().getChangeEnd() == null) {
                    qt.getAttItemInstance().setChangeSatrt(startDay);
                    qt.getAttItemInstance().setChangeEnd(endDay);
                }
                if (CollectionUtils.isNotEmpty(qtUpdateLineDetails)) {
                    for (int index = 0; index < qtUpdateLineDetails.size(); index++) {
                        QTLineDetail qtLineDetail = qtUpdateLineDetails.get(index);
                        // The detail was stored with the unscaled value, so its own, generated and
                        // start values are overwritten with the final figures.
                        if (qtLineDetail.getBid() == qt.getAttItemInstance().getQtDetailId()) {
                            qtLineDetail.setOwnValue(value);
                            qtLineDetail.setGenValue(value);
                            qtLineDetail.setGenStartDate(qt.getAttItemInstance().getGenStartDate());
                        }
                    }
                }
            });
        }
    }

    /**
     * Re-divides exactly two fixed values of a segment by the condition split when both org
     * transfer with conversion and split generation with conversion are on. Lists with fewer than
     * two values, or any other flag setting, are left alone.
     */
    private void upateVaule(QTGenConfig lastGenConfig, QTGenConfig genConfig, Date chageDate, List<QuotaAttItemValue> quotaAttItemValues, Date startDay, Date endDay) {
        Boolean transferOrg = lastGenConfig.getTransferOrg();
        QTConvertEnum convertByOrg = lastGenConfig.getConvertByOrg();
        QTConvertEnum convertByCondition = genConfig.getConvertByCondition();
        Boolean genCondition =lastGenConfig.getGenCondition();
        if (quotaAttItemValues.size() < 2) {
            return ;
        }
        if ((transferOrg && QTConvertEnum.CONVERT_NONE != convertByOrg) && (genCondition && QTConvertEnum.CONVERT_NONE != convertByCondition)) {
            BigDecimal sum = BigDecimal.ZERO;
            // 排序
            quotaAttItemValues.sort(Comparator.comparing(qt -> qt.getAttItemInstance().getChangeEnd()));
            // 求和
            for (QuotaAttItemValue qt : quotaAttItemValues) {
                sum = sum.add(qt.getAttItemInstance().getItemValue());
            }
            // The shares are measured within the segment. With values 3 and 7 and a pre share of
            // 0.4, the sum 10 becomes 4 and 6.
            Map<String, BigDecimal> map = genPercent(convertByCondition, chageDate, startDay, endDay);
            // Three or more values are summed but not reassigned.
            if (quotaAttItemValues.size() == 2) {
                quotaAttItemValues.get(0).getAttItemInstance().setItemValue(sum.multiply(map.get(PRE_KEY)));
                quotaAttItemValues.get(1).getAttItemInstance().setItemValue(sum.multiply(map.get(CURR_KEY)));
            }
        }
    }

    /**
     * Chooses the change parameter that drives the split. A name present in both maps comes first,
     * then a name in the cur map only, then the first change name. The result is empty only when
     * there are no changes.
     */
    private String getCrossName(List<String> changNames, Map<String, List<QTGenConfigEntry>> preConditionMap,
                                Map<String, List<QTGenConfigEntry>> curConditionMap) {
        if (CollectionUtils.isEmpty(changNames)) {
            return "";
        }
        if (CollectionUtils.isNotEmpty(curConditionMap) && CollectionUtils.isNotEmpty(preConditionMap)) {
            Set<String> curCrossName = curConditionMap.keySet();
            Set<String> preCrossName = preConditionMap.keySet();
            // retainAll on the key-set view removes from curConditionMap itself every key that
            // preConditionMap lacks, so the caller's map is narrowed too.
            curCrossName.retainAll(preCrossName);
            // Change names are in date order, so the earliest common parameter wins; for example,
            // if both age kinds qualify and company age changes first, company age is chosen.
            for (String name : changNames) {
                if (curCrossName.contains(name)) {
                    return name;
                }
            }

        } else if (CollectionUtils.isNotEmpty(curConditionMap)) {
            for (String name : changNames) {
                if (curConditionMap.containsKey(name)) {
                    return name;
                }
            }
        }
        return changNames.get(0);
    }

    /**
     * Only the two age kinds have change dates here, and the first one in the segment is used.
     */
    private Date getChangeDate(String name, List<QuotaChageDay> chageEmployDates, List<QuotaChageDay> chageWorkDates) {
        if (COMPANY_AGE.equals(name)) {
            if (!CollectionUtils.isEmpty(chageEmployDates)) {
                return chageEmployDates.get(0).getChangeDate();
            }
        } else if (WORK_AGE.equals(name)) {
            if (!CollectionUtils.isEmpty(chageWorkDates)) {
                return chageWorkDates.get(0).getChangeDate();
            }
        }
        return null;
    }

    /**
     * With no conversion and change-date timing, the outgoing entry keeps its full value. With
     * generation-date timing it yields null and is skipped. Otherwise its value is scaled by the
     * pre share; for example, 5 with a share of 0.4 gives 2.
     */
    private BigDecimal getPreCrossValue(QTGenConfig genConfig, BigDecimal value, QTGenConfigEntry preFirstEntry,Map<String, BigDecimal> finalMap) {
        if (genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE) {
            value = preFirstEntry.getValue();
        } else if (genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_GENDATE) {
            value = null;
        } else {
            BigDecimal conditionPrecent = finalMap.get(PRE_KEY);
            value = value.multiply(conditionPrecent);
        }
        return value;
    }

    /**
     * With no conversion and change-date timing, only the increase over the outgoing value is
     * added: 7 after 5 gives 2, and 4 after 5 gives 0. With no conversion and generation-date
     * timing, the full value stays. Otherwise the value is scaled by the cur share; for example, 7
     * × 0.6 = 4.2.
     */
    private BigDecimal getCurCrossValue(QTGenConfig genConfig, BigDecimal value, QTGenConfigEntry preFirstEntry,Map<String, BigDecimal> finalMap) {
        if (genConfig.getConvertByCondition() == QTConvertEnum.CONVERT_NONE && genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE) {
            BigDecimal preValue = preFirstEntry.getValue();
            value = value.compareTo(preValue) <= 0 ? BigDecimal.ZERO : value.subtract(preValue);
        } else if (genConfig.getConvertByCondition() != QTConvertEnum.CONVERT_NONE || genConfig.getConverTime() != QTConverTimeEnum.CONVERT_GENDATE) {
            BigDecimal conditionPrecent = finalMap.get(CURR_KEY);
            value = value.multiply(conditionPrecent);
        }
        return value;
    }

    /**
     * The change range is always written, even as nulls when no split applied. The generation
     * start moves to the change date only for an unconverted incoming entry under change-date
     * timing.
     */
    private void updateGenStartday(List<QuotaAttItemValue> quotaAttItemValues, Date changStartDate, Date changEndDate
            , QTGenConfig genConfig, boolean isCross) {
        for (QuotaAttItemValue quotaAttItemValue : quotaAttItemValues) {
            // 修正成真正可以生成时间
            if (genConfig.getConverTime() == QTConverTimeEnum.CONVERT_CHANGEDATE ) {
                if(isCross){
                    quotaAttItemValue.getAttItemInstance().setGenStartDate(changStartDate);
                }
            }
            quotaAttItemValue.getAttItemInstance().setChangeSatrt(changStartDate);
            quotaAttItemValue.getAttItemInstance().setChangeEnd(changEndDate);
        }
    }

    private Long getWorkpalce(AttendPersonData attendPersonData, QuotaContextStd contextstd) {
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        // The person version on the chain date is searched across every org group for the relation
        // named by the attendance file; its workplace feeds the workplace condition.
        AttendPersonModel attendPersonModel = attendPersonData.getByBidAndDate(contextstd.getAttPersonId(),contextstd.getChainDate());
        Map<Long, List<EmpPosOrgRel>> empPosOrgRelMap = attendPersonModel.getEmpPosOrgRelMap();
        Optional<EmpPosOrgRel> optional = empPosOrgRelMap.values().stream()
                .map(cmpEmpInfo -> cmpEmpInfo.stream()
                        .filter(empPosOrg -> empPosOrg.getBid() == attFileModel.getEmpposorgrelId())
                        .findFirst().orElse(null)).filter(Objects::nonNull).findFirst();
        if (optional.isPresent()){
            return optional.get().getWorkplace();
        }
        // Zero stands for no matching relation, so workplace conditions compare against 0.
        return 0L;
    }

    /**
     * With no split pair, only the default first entry matches; with either pair member present,
     * only the pre and cur entries match.
     */
    private boolean checkCondition(QTGenConfigEntry entry, QTGenConfigEntry qtEntry, QTGenConfigEntry finalPreFirstEntry,
                                   QTGenConfigEntry finalCurFirstEntry) {
        if (finalCurFirstEntry == null && finalPreFirstEntry == null) {
            return entry.equals(qtEntry);
        }
        return entry.equals(finalPreFirstEntry) || entry.equals(finalCurFirstEntry);
    }

    /**
     * Returns the share of the period [startDate, endDate] that [orgStart, orgEnd] covers, to six
     * decimals. Conversion kinds other than DAY and MONTH return 0.
     */
    private BigDecimal getPercent(QTConvertEnum qtConvertEnumOrg, Date orgStart, Date orgEnd, Date startDate, Date endDate) {
        BigDecimal percent = BigDecimal.ZERO;
        switch (qtConvertEnumOrg) {
            case CONVERT_DAY:
                // Both day counts are inclusive; a 10-day segment in a 30-day period gives 10/30 =
                // 0.333333.
                int days = WTCDateUtils.daysBetween(startDate, endDate);
                days++;
                int orgDays = WTCDateUtils.daysBetween(orgStart, orgEnd);
                orgDays++;
                percent = BigDecimal.valueOf(orgDays).divide(BigDecimal.valueOf(days), 6, RoundingMode.HALF_UP);
                break;
            case CONVERT_MONTH:
                // Calendar uses the default time zone and locale, so the months are counted on the
                // server's calendar.
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(endDate);
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(startDate);

                Calendar startOrgCalendar = Calendar.getInstance();
                startOrgCalendar.setTime(orgStart);
                Calendar endOrgCalendar = Calendar.getInstance();
                endOrgCalendar.setTime(orgEnd);
                int periodYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                // 开始到结束总共月数
                int periodMonth = periodYear * 12 + endCalendar.get(Calendar.MONTH)- startCalendar.get(Calendar.MONTH);
                int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
                int startLastDay = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
                int endLastDay = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                BigDecimal periodProMonth;
                // Inside a single month, the share is inclusive days over the length of the end
                // month.
                if (periodMonth == 0) {
                    periodProMonth = BigDecimal.valueOf(endDay - startDay + 1).divide(BigDecimal.valueOf(endLastDay),
                            6, RoundingMode.HALF_UP);
                } else {
                    // Across months, the partial first month counts from startDay to its end and
                    // the partial last month counts up to endDay, with full months in between.
                    BigDecimal startProportion = BigDecimal.valueOf(startLastDay - startDay + 1).divide(
                            BigDecimal.valueOf(startLastDay), 6, RoundingMode.HALF_UP);
                    BigDecimal endProportion = BigDecimal.valueOf(endDay).divide(BigDecimal.valueOf(endLastDay), 6,
                            RoundingMode.HALF_UP);
                    periodProMonth = BigDecimal.valueOf(periodMonth-1).add(startProportion).add(endProportion);
                }
                // 开始到转在前的总共月数
                int chageYear = endOrgCalendar.get(Calendar.YEAR) - startOrgCalendar.get(Calendar.YEAR);
                // The segment is measured the same way. A segment from the 1st to the 15th of the
                // third month (31 days) weighs 1 + 1 + 15/31 = 2.483871, and 2.483871/12 =
                // 0.206989.
                int chageMonth = chageYear * 12 + endOrgCalendar.get(Calendar.MONTH)- startOrgCalendar.get(Calendar.MONTH);
                int startOrgDay = startOrgCalendar.get(Calendar.DAY_OF_MONTH);
                int startOrgLastDay = startOrgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                int endOrgDay = endOrgCalendar.get(Calendar.DAY_OF_MONTH);
                int endOrgLastDay = endOrgCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                BigDecimal chageProMonth;
                if (chageMonth == 0) {
                    chageProMonth = BigDecimal.valueOf(endOrgDay - startOrgDay + 1).divide(BigDecimal.valueOf(endOrgLastDay),
                            6, RoundingMode.HALF_UP);
                } else {
                    BigDecimal startOrgPro = BigDecimal.valueOf(startOrgLastDay - startOrgDay + 1).divide(
                            BigDecimal.valueOf(startOrgLastDay), 6, RoundingMode.HALF_UP);
                    BigDecimal endOrgPro = BigDecimal.valueOf(endOrgDay).divide(BigDecimal.valueOf(endOrgLastDay), 6,
                            RoundingMode.HALF_UP);
                    chageProMonth = BigDecimal.valueOf(chageMonth-1).add(startOrgPro).add(endOrgPro);
                }
                percent = chageProMonth.divide(periodProMonth, 6, RoundingMode.HALF_UP);
                break;
            default:
                break;
        }
        return percent;
    }

    /**
     * Splits the period at chageDate: the pre share covers startDate up to the day before the
     * change and the cur share is the rest. Without conversion, all goes to cur. Any other kind
     * returns an empty map.
     */
    private Map<String, BigDecimal> genPercent(QTConvertEnum qtConvertEnumOrg, Date chageDate, Date startDate, Date endDate) {
        Map<String, BigDecimal> map = new HashMap<>(2);
        BigDecimal prePercent = BigDecimal.ZERO;
        BigDecimal afterPercent = BigDecimal.ONE;
        switch (qtConvertEnumOrg) {
            case CONVERT_DAY:
            case CONVERT_MONTH:
                prePercent = getPercent(qtConvertEnumOrg, startDate, WTCDateUtils.addDays(chageDate,-1), startDate, endDate);
                // Cur is derived from pre, so the two shares always add up to one.
                afterPercent = BigDecimal.ONE.subtract(prePercent);
                map.put(PRE_KEY, prePercent);
                map.put(CURR_KEY, afterPercent);
                break;
            case CONVERT_NONE:
                map.put(PRE_KEY, prePercent);
                map.put(CURR_KEY, afterPercent);
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * Builds one standard value for a fixed entry. It also adds a line detail to the shared LINE
     * list and links the detail id to the entry for later rounding.
     */
    private List<QuotaAttItemValue> genByFix(QTGenConfigEntry entry, QTCalRule qtCalRule, AttItemSpecData attItemSpecData,
                                             QuotaContextStd contextstd, QTGenConfig genConfig, BigDecimal value,
                                             List<QTLineDetail> qtLineDetailPols, boolean crosTag, Date endDay) {
        Date startDate = contextstd.getCircleRestVo().getStartDate();
        Date endDate = contextstd.getCircleRestVo().getEndDate();
        AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        LocalDate chainDate = contextstd.getChainDate();
        LocalDate endLocal = WTCDateUtils.toLocalDate(endDay);
        // The attendance-file version is taken at the earlier of the segment end and the chain
        // date, within the current business object when one is known.
        endLocal = chainDate.isAfter(endLocal) ? endLocal : chainDate;
        Long curBoId = null;
        if (contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo() != null) {
            curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), endLocal,curBoId);
        List<QuotaAttItemValue> list = new ArrayList<>(16);
        int periodNum = contextstd.getCircleRestVo().getIndex();
        String periodAttribtion = contextstd.getCircleRestVo().getAssignDate();
        Long attItemId = entry.getResultAttItem();
        AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(attItemId, contextstd.getChainDate());
        // Index key shared by genByFix, genByDy and the post-processing in genAttItem.
        String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);
        // Reuses a pool detail or creates a new one; see getQTLineDetail for when reuse happens.
        QTLineDetail qtDetail = getQTLineDetail(qtLineDetailPols, genConfig, crosTag, qtLineDetails);
        qtDetail.setAttFileBoId(attFileModel.getBid());
        qtDetail.setOrgId(attFileModel.getOrgId());
        qtDetail.setAttFileVid(attFileModel.getId());
        qtDetail.setQtTypeId(genConfig.getQtType().getId());
        qtDetail.setpCycleId(genConfig.getCycSet());
        qtDetail.setPeriodNum(periodNum);
        qtDetail.setSource(QuotaDetailType.CUR_PERIOD_GEN.getCode());
        // The detail and the instance carry the whole period's dates; segment dates are stored
        // separately as the change range.
        qtDetail.setGenStartDate(startDate);
        qtDetail.setGenEndDate(endDate);
        qtDetail.setGenValue(value);
        qtDetail.setOwnValue(value);
        QuotaAttItemInstance starQuotaAttItemInstance = new QuotaAttItemInstance(qtDetail.getBid(), starAttItemSpec,
                value, AttitemUnitEnum.of(starAttItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.CUR_PERIOD_GEN,
                genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum, periodAttribtion);
        starQuotaAttItemInstance.setGenEndDate(endDate);
        starQuotaAttItemInstance.setGenStartDate(startDate);
        starQuotaAttItemInstance.setOrgEndDay(endLocal);
        starQuotaAttItemInstance.setAttFileBoId(attFileModel.getBid());
        starQuotaAttItemInstance.setAttFileVId(attFileModel.getId());
        QuotaAttItemValue starAttItemValue = QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
        starAttItemValue.setMatchedRule(qtCalRule);
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getCycSet(), "wtbd_cycset"));
        list.add(starAttItemValue);
        // This map is how genAttItem later finds the rounding rule for the value.
        genConfig.putQtGenCfEntryByDetail(qtDetail.getBid(), entry);
        // The list is created and published on first use, so the following calls within the same
        // line add to the same list.
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            qtLineDetails = new ArrayList<>(16);
            contextstd.setVariable(qtLineKey, qtLineDetails, VScope.LINE);
        }
        qtLineDetails.add(qtDetail);
        return list;
    }

    /**
     * Every call draws a new id. A pool detail is reused only when the pool has exactly one, no
     * converted split is in progress, and this run has not already claimed it; otherwise a fresh
     * detail is returned.
     */
    private QTLineDetail getQTLineDetail(List<QTLineDetail> qtLineDetails, QTGenConfig genConfig, boolean crosTag,
                                         List<QTLineDetail> curQtLineDetails) {
        long id = IDService.get().genLongId();
        QTLineDetail newQtDetail = new QTLineDetail();
        newQtDetail.setCreateTime(new Date());
        newQtDetail.setId(id);
        if (!CollectionUtils.isEmpty(qtLineDetails) && qtLineDetails.size() <= 1) {
            // A split needs two separate details, except when there is no conversion under
            // generation-date timing.
            if (crosTag && (genConfig.getConvertByCondition() != QTConvertEnum.CONVERT_NONE || genConfig.getConverTime() != QTConverTimeEnum.CONVERT_GENDATE )) {
                return newQtDetail;
            }
            QTLineDetail qtLineDetail = qtLineDetails.get(0);
            if (!CollectionUtils.isEmpty(curQtLineDetails)) {
                List<Long> ids = curQtLineDetails.stream().map(QTLineDetail::getBid).collect(Collectors.toList());
                // If this run already took the pool detail for another entry, a second entry gets
                // a new detail.
                if (ids.contains(qtLineDetail.getBid())) {
                    return newQtDetail;
                }
            }
            // The reused detail keeps its old id for reference, drops its non-generated amounts,
            // and takes the new id.
            qtLineDetail.rememberOriginalId();
            qtLineDetail.clearNoGenValue();
            qtLineDetail.setId(id);
            return qtLineDetail;
        }
        return newQtDetail;
    }

    /**
     * Collects the pool details for this file, period and quota type that belong to the config's
     * cycle set and came from current-period generation.
     */
    private List<QTLineDetail> getCurperiodLineDetail(QuotaContextStd context, QTGenConfig qtGenConfig, AttFileModel attFileModel) {
        List<QTLineDetail> qtLineDetails = new ArrayList<>();
        int periodNum = context.getCircleRestVo().getIndex();
        Long attFileBoId = attFileModel.getBid();
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        if (qtPoolHolder != null) {
            List<QTLineDetail> allQTLineDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum, qtGenConfig.getQtType().getId());
            for (QTLineDetail qtLineDetail : allQTLineDetails) {
                if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(qtLineDetail.getSource())) {
                    qtLineDetails.add(qtLineDetail);
                }
            }
        }
        return qtLineDetails;
    }

    /**
     * Builds the values for the dynamic type from attendance sums. It caps the result at the entry
     * value and records any excess as a separate lapsed value.
     */
    private List<QuotaAttItemValue> genByDy(QTGenConfigEntry qtGenConfigEntry, QTCalRule qtCalRule, AttItemSpecData attItemSpecData,
                                            QuotaContextStd contextstd, QTGenConfig genConfig, boolean conditionTag,
                                            List<QTLineDetail> qtLineDetailPools,BigDecimal crossBoConversion) {
        List<QuotaAttItemValue> list = new ArrayList<>(16);
        Date startDate = contextstd.getCircleRestVo().getStartDate();
        Date endDate = contextstd.getCircleRestVo().getEndDate();
        int periodNum = contextstd.getCircleRestVo().getIndex();
        String periodAttribtion = contextstd.getCircleRestVo().getAssignDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        QTRoundPriorityEnum qtRoundPriorityEnum = qtGenConfigEntry.getRoundPriority();
        BigDecimal value = BigDecimal.ZERO;
        // Only an entry that met its condition sums its attendance item over the period; the
        // fallback entry gets zero.
        if (conditionTag) {
            value = AttRcordSummaryUtils.getAttRcordSummary(contextstd, qtGenConfigEntry.getAttItem(), startDate, endDate);
        }
        // With nothing to reuse and a zero value, nothing is produced. The rule and entry are
        // stored under "rule" and "configEntry" keys so they can still be found for this period.
        if (WTCCollections.isEmpty(qtLineDetailPools) && value.compareTo(BigDecimal.ZERO) == 0) {
            String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
            String rule = "rule" + qtLineKey;
            String configEntry = "configEntry" + qtLineKey;
            contextstd.setVariable(rule, qtCalRule, VScope.LINE);
            contextstd.setVariable(configEntry, qtGenConfigEntry, VScope.LINE);
            return Collections.emptyList();
        }
        // The first pool detail is reused when present; it keeps its old id, drops non-generated
        // amounts and takes a new id.
        QTLineDetail qtDetail = WTCCollections.isEmpty(qtLineDetailPools) ? new QTLineDetail() : qtLineDetailPools.get(0);
        Date createTime = qtDetail.getCreateTime();
        if (createTime == null) {
            qtDetail.setCreateTime(new Date());
        }
        qtDetail.rememberOriginalId();
        qtDetail.clearNoGenValue();
        qtDetail.setId(IDService.get().genLongId());
        qtDetail.setAttFileBoId(attFileModel.getBid());
        qtDetail.setOrgId(attFileModel.getOrgId());
        qtDetail.setAttFileVid(attFileModel.getId());
        qtDetail.setQtTypeId(genConfig.getQtType().getId());
        qtDetail.setpCycleId(genConfig.getCycSet());
        qtDetail.setPeriodNum(periodNum);
        qtDetail.setSource(QuotaDetailType.CUR_PERIOD_GEN.getCode());
        qtDetail.setGenStartDate(startDate);
        qtDetail.setGenEndDate(endDate);
        BigDecimal percent = qtGenConfigEntry.getPercent();
        Long attItemId = qtGenConfigEntry.getResultAttItem();
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, contextstd.getChainDate());
        // Rounding before scaling: a sum of 37.4 with percent 50 and a rule rounding to whole
        // units gives 37 × 50 / 100 = 18.5. Rounding after gives 18.7, which rounds to 19.
        if (QTRoundPriorityEnum.ROUND_BEFORE == qtRoundPriorityEnum) {
            value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(), value);
            value = value.multiply(percent).multiply(crossBoConversion);
            // Dividing by 100 always terminates, so no scale or rounding mode is needed.
            value = value.divide(BigDecimal.valueOf(100));
        } else {
            value = value.multiply(percent).multiply(crossBoConversion);
            value = value.divide(BigDecimal.valueOf(100));
            value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(), value);
        }
        BigDecimal maxValue = qtGenConfigEntry.getValue();
        genConfig.putQtGenCfEntryByDetail(qtDetail.getBid(), qtGenConfigEntry);
        BigDecimal outValue = BigDecimal.ZERO;
        // Above the cap, the excess becomes an EXCEEDING value marked lapsed and the standard
        // value is capped. For example, 18.5 against a cap of 15 gives 3.5 exceeding and 15
        // standard.
        if (value.compareTo(maxValue) > 0) {
            outValue = value.subtract(maxValue);
            QuotaAttItemInstance outQuotaAttItemInstance = new QuotaAttItemInstance(qtDetail.getBid(), attItemSpec, outValue,
                    AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.EXCEEDING, QuotaDetailType.CUR_PERIOD_GEN,
                    genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum, periodAttribtion);
            outQuotaAttItemInstance.setGenEndDate(endDate);
            outQuotaAttItemInstance.setGenStartDate(startDate);
            outQuotaAttItemInstance.setStatus(QuotaAttItemStatus.LOSE_EFFECT);
            outQuotaAttItemInstance.setOrgEndDay(contextstd.getChainDate());
            outQuotaAttItemInstance.setAttFileVId(attFileModel.getId());
            outQuotaAttItemInstance.setAttFileBoId(attFileModel.getBid());
            QuotaAttItemValue outAttItemValue = QuotaAttItemValue.builder().attItemInstance(outQuotaAttItemInstance).build();
            outAttItemValue.setMatchedRule(qtCalRule);
            outAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
            value = maxValue;
            list.add(outAttItemValue);
        }
        QuotaAttItemInstance starQuotaAttItemInstance = new QuotaAttItemInstance(qtDetail.getBid(), attItemSpec,
                value, AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.CUR_PERIOD_GEN,
                genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum, periodAttribtion);
        starQuotaAttItemInstance.setGenEndDate(endDate);
        starQuotaAttItemInstance.setGenStartDate(startDate);
        starQuotaAttItemInstance.setAttFileVId(attFileModel.getId());
        starQuotaAttItemInstance.setAttFileBoId(attFileModel.getBid());
        starQuotaAttItemInstance.setOrgEndDay(contextstd.getChainDate());
        QuotaAttItemValue starAttItemValue = QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
        starAttItemValue.setMatchedRule(qtCalRule);
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getId(), WTP_QTGENCONFIG));
        starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(genConfig.getCycSet(), "wtbd_cycset"));
        list.add(starAttItemValue);
        String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), genConfig.getQtType().getId(), genConfig.getCycSet(), periodNum);
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) contextstd.getVariable(qtLineKey, VScope.LINE);
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            qtLineDetails = new ArrayList<>(16);
            contextstd.setVariable(qtLineKey, qtLineDetails, VScope.LINE);
        }
        // The detail records the capped value as generated and owned, and the excess as unused
        // generation.
        qtDetail.setGenValue(value);
        qtDetail.setOwnValue(value);
        qtDetail.setNoUseGenValue(outValue);
        qtLineDetails.add(qtDetail);
        return list;
    }

    /**
     * Runs genAttItem for each org segment that ends before a change in administrative org. It
     * returns the last change date and the share of the period left for the final segment.
     */
    private Map<String, Object> preOrgChangeAttItem(AttFileCabinet attFileCabinet, QuotaContextStd contextstd,
                                                    QTConvertEnum qtConvertEnumOrg, QTGenConfig genConfig, List<QuotaAttItemValue> quotaAttItemValues,
                                                    BigDecimal crossBoConversion) {
        BigDecimal afterOrg = BigDecimal.ONE;
        Map<String, Object> orgMap = new HashMap<>(2);
        Date endDate = WTCDateUtils.toDate(contextstd.getChainDate());
        // Org changes are searched from the context start date to the chain date.
        Date startDate = WTCDateUtils.toDate(contextstd.getStartDate());
        Boolean transferOrgTag = genConfig.getTransferOrg();
        Long curBoId = null;
        if (contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo() != null) {
            curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }
        long lastCycSet = genConfig.getCycSet();
        List<TimeSeqBo<AttFileModel>> attFileModelList = attFileCabinet.getByAttPersonId(contextstd.getAttPersonId());
        // Transfer with no conversion needs no split: no segments are generated, no change date is
        // returned, and the remaining segment keeps the full amount.
        if (transferOrgTag && QTConvertEnum.CONVERT_NONE == qtConvertEnumOrg) {
            orgMap.put(ORG_AFTER_CONVERT, BigDecimal.ONE);
            return orgMap;
        }
        Set<LocalDate> localDates = orgChageDates(attFileModelList, WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate), curBoId);
        BigDecimal preOrgPercentSum = BigDecimal.ZERO;
        Date orgChangeDate = new Date();
        boolean needGenAttItem = true;
        if (CollectionUtils.isNotEmpty(localDates)) {
            List<LocalDate> localDateList = localDates.stream().sorted().collect(Collectors.toList());
            // Each change date closes a segment from the previous change (or the start) to the day
            // before. With changes on days 11 and 21 of a 30-day DAY-converted period, the
            // segments are days 1–10 and 11–20, each 0.333333.
            for (int index = 0;index < localDateList.size(); index++) {
                LocalDate localDate = localDateList.get(index);
                Date nextOrgStart = WTCDateUtils.toDate(localDate);
                // 日期取最新的
                orgChangeDate = nextOrgStart;
                Date orgEndDay = WTCDateUtils.addDays(nextOrgStart, -1);
                LocalDate orgCurEndLocal = WTCDateUtils.toLocalDate(orgEndDay);
                Date orgStartDay = startDate;
                if (index > 0) {
                    LocalDate preLocalDate = localDateList.get(index - 1);
                    orgStartDay = WTCDateUtils.toDate(preLocalDate);
                }
                BigDecimal orgPercent = BigDecimal.ONE;
                // Without transfer, the share stays one and is not added to the sum, so afterOrg
                // stays one.
                if (transferOrgTag) {
                    orgPercent = getPercent(qtConvertEnumOrg, orgStartDay, orgEndDay, startDate, endDate);
                    // The share is added before the checks below, so a skipped segment still
                    // reduces what is left for the final segment.
                    preOrgPercentSum = preOrgPercentSum.add(orgPercent);
                }
                AttFileModel attFileModelVersion = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), orgCurEndLocal,curBoId);
                // A segment is skipped when, on its last day, its version has no scheme, no rule,
                // no calculation rule for this quota type, or a different cycle set.
                QTScheme qtScheme = attFileModelVersion.getAttQtPackage(orgCurEndLocal);
                if(qtScheme == null){
                    continue;
                }
                QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextstd, qtScheme, orgCurEndLocal);
                if(qtRule == null){
                    continue;
                }
                List<QTCalRule> qtCalRules = qtRule.getQtRules();
                qtCalRules = qtCalRules.stream().filter(qt -> contextstd.getQuotaTypeId().equals(qt.getQtType().getId())).collect(Collectors.toList());
                if(CollectionUtils.isEmpty(qtCalRules)){
                    continue;
                }
                QTCalRule qtCalRuleOrg = qtCalRules.get(0);
                QTGenConfig genConfigOrg = qtCalRules.get(0).getGenConfig().getVersionByDate(orgCurEndLocal);
                if (genConfigOrg.getCycSet() != lastCycSet) {
                    continue;
                }
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), orgCurEndLocal,curBoId);
                // Publishes the segment's rule under its own version id, as doEvaluate does for
                // the current version.
                String ruleKey = "matchRuleLineVar" + attFileModel.getId();
                contextstd.setVariable(ruleKey, qtRule, VScope.LINE);
                // Without transfer, generation stops after the first segment that reaches this
                // point, so that segment carries the whole amount.
                if (needGenAttItem) {
                    genAttItem(contextstd, genConfigOrg, quotaAttItemValues, orgStartDay, orgPercent, qtCalRuleOrg, orgEndDay, genConfig,crossBoConversion);
                }
                if (!transferOrgTag) {
                    needGenAttItem = false;
                }
            }
            orgMap.put(ORG_CHANG_DATE, orgChangeDate);
            // In the 30-day example, afterOrg is 1 − 0.666666 = 0.333334, and the change date is
            // day 21.
            afterOrg = BigDecimal.ONE.subtract(preOrgPercentSum);
        }
        orgMap.put(ORG_AFTER_CONVERT, afterOrg);
        return orgMap;
    }

    /**
     * Returns the entries that match the start parameters. If none match, it returns the first
     * entry that matches after a change is applied. It also sorts the entries that start or stop
     * matching on a qualifying change day into curConditionMap or preConditionMap, keyed by change
     * type.
     */
    private List<QTGenConfigEntry> getConditionEntry(List<QuotaChageDay> chageDays, QTGenConfig genConfig,
                                                     Map<String, Object> paramMp, Map<String, List<QTGenConfigEntry>> curConditionMap,
                                                     Map<String, List<QTGenConfigEntry>> preConditionMap, Set<String> paramSet) {
        List<QTGenConfigEntry> entriesConditions = new ArrayList<>(16);
        List<QTGenConfigEntry> entries = genConfig.getQtGenConfigEntries();
        // First pass, with the segment start values only.
        entries.forEach(entry -> {
            RuleConditionInfo checkLimitConditions = entry.getRuleConditionInfo();
            Boolean curTag = QTConditionsUtils.checkLimitConditions(checkLimitConditions, paramMp);
            if (curTag) {
                entriesConditions.add(entry);
            }
        });
        if (!CollectionUtils.isEmpty(chageDays)) {
            for (QuotaChageDay chageDay : chageDays) {
                // Each change overwrites its parameter and is not reset, so later change days are
                // tested with all earlier changes applied.
                paramMp.put(chageDay.getType(), chageDay.getChangeValue());
                if (logger.isDebugEnabled()) {
                    logger.debug("condition param{}", JSON.toJSONString(paramMp));
                }
                entries.forEach(entry -> {
                    RuleConditionInfo ruleConditionInfo = entry.getRuleConditionInfo();
                    if (ruleConditionInfo != null) {
                        // Condition parameters are collected here only, so paramSet stays empty
                        // when there are no change days.
                        paramSet.addAll(ruleConditionInfo.getConditionList().stream().map(ConditionInfo::getParam).collect(Collectors.toSet()));
                    }
                    Boolean curTag = QTConditionsUtils.checkLimitConditions(ruleConditionInfo, paramMp);
                    // An entry that matches after a change is used only if nothing matched at the
                    // start or on an earlier change.
                    if (curTag && CollectionUtils.isEmpty(entriesConditions)) {
                        entriesConditions.add(entry);
                    }
                    // 是否变动日
                    if (isChangeDay(genConfig, chageDay)) {
                        // The value one lower stands for the day before the change, and the
                        // current value is restored right after. For example, with the condition
                        // companyage >= 5 on a change to 5, 4 fails and 5 passes, so the entry
                        // goes to the cur map; an entry with companyage < 5 goes to the pre map.
                        paramMp.put(chageDay.getType(), chageDay.getChangeValue() - 1);
                        Boolean preTag = QTConditionsUtils.checkLimitConditions(ruleConditionInfo, paramMp);
                        paramMp.put(chageDay.getType(), chageDay.getChangeValue());
                        if (curTag && !preTag) {
                            List<QTGenConfigEntry> qtGenConfigEntries = curConditionMap.get(chageDay.getType());
                            if(CollectionUtils.isEmpty(qtGenConfigEntries)){
                                qtGenConfigEntries = new ArrayList<>(entries.size());
                                curConditionMap.put(chageDay.getType(), qtGenConfigEntries);
                            }
                            qtGenConfigEntries.add(entry);
                        }
                        if (preTag && !curTag) {
                            List<QTGenConfigEntry> qtGenConfigEntries = preConditionMap.get(chageDay.getType());
                            if(CollectionUtils.isEmpty(qtGenConfigEntries)){
                                qtGenConfigEntries = new ArrayList<>(entries.size());
                                preConditionMap.put(chageDay.getType(), qtGenConfigEntries);
                            }
                            qtGenConfigEntries.add(entry);
                        }
                    }
                });
            }
        }
        return entriesConditions;
    }

    /**
     * A change day can split only for the fixed type with split generation on, and only for social
     * or company age.
     */
    private boolean isChangeDay(QTGenConfig genConfig, QuotaChageDay chageDay) {
        boolean genConditionTag = genConfig.getGenCondition();
        final boolean[] isCanGenCondition = {QTGenTypeEnum.GEN_FIX == genConfig.getQtType().getqTGenTypeEnum() && genConditionTag};
        if (isCanGenCondition[0]) {
            isCanGenCondition[0] = COMPANY_AGE.equals(chageDay.getType()) || WORK_AGE.equals(chageDay.getType());
        }
        return isCanGenCondition[0];
    }

    /**
     * With a name, returns the first entry listed under it. Without one, the loop leaves the first
     * entry of the last map key. genAttItem only calls this with a non-empty name.
     */
    private QTGenConfigEntry getFirstEntry(Map<String, List<QTGenConfigEntry>> conditionMap, String paramName) {
        QTGenConfigEntry qtGenConfigEntry = null;
        if (!CollectionUtils.isEmpty(conditionMap)) {
            if (!StringUtils.isEmpty(paramName)) {
                List<QTGenConfigEntry> entryList = conditionMap.get(paramName);
                if (!CollectionUtils.isEmpty(entryList)) {
                    qtGenConfigEntry = entryList.get(0);
                }
            } else {
                for(Map.Entry<String, List<QTGenConfigEntry>> entry : conditionMap.entrySet()) {
                    qtGenConfigEntry = entry.getValue().get(0);
                }
            }
        }
        return qtGenConfigEntry;
    }

    /**
     * The keys must match the parameter names used in entry conditions; the workplace is keyed by
     * its field path.
     */
    private Map<String, Object> buidStartParamMp(int startAge, int startWorkAge, int startCmpAge, Long workPlace) {
        Map<String, Object> paramMp = Maps.newHashMapWithExpectedSize(4);
        paramMp.put(COMPANY_AGE, startCmpAge);
        paramMp.put(WORK_AGE, startWorkAge);
        paramMp.put("age", startAge);
        paramMp.put("workplace.hbss_workplace.id", workPlace);
        return paramMp;
    }

    /**
     * The business object is the current chain's file base when known; otherwise it is the
     * attendance file in force on the chain date.
     */
    private Map<String, Object> buidParamExtMp(QuotaContextStd contextstd) {
        Long boId;
        if (contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo() != null) {
            boId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        } else {
            AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
            LocalDate chainDate = contextstd.getChainDate();
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), chainDate);
            boId = attFileModel.getBid();
        }
        Map<String, Object> map = new HashMap<>();
        Object object = contextstd.getInitParam("QT_EXT_PARAM");
        // Extra condition values come only from a QuotaGenConditionExt stored under
        // "gen_condition_init" in the QT_EXT_PARAM map; in every other case the map is empty.
        if (object instanceof Map){
            Map<String, Object> conditionInitMap = (Map<String, Object>) object;
            Object conditionObject = conditionInitMap.get("gen_condition_init");
            if(conditionObject instanceof QuotaGenConditionExt){
                QuotaGenConditionExt conditionExtObject = (QuotaGenConditionExt) conditionObject;
                map = conditionExtObject.getConditionValue(boId, WTCDateUtils.toDate(contextstd.getChainDate()));
            }
        }
        return map;
    }

    /**
     * Collects the start dates of attendance-file versions whose administrative org differs from
     * the version before. Only versions overlapping the range are compared, limited to the current
     * business object when one is given.
     */
    private Set<LocalDate> orgChageDates(List<TimeSeqBo<AttFileModel>> attFileModelList, LocalDate startdDate, LocalDate endDeta, Long curBoId) {
        Set<LocalDate> localDates = new HashSet<>();
        List<AttFileModel> attFileModels = new ArrayList<>(16);
        attFileModelList.forEach(att -> {
            List<AttFileModel> models = att.getVersionsBetweenDate(startdDate, endDeta);
            if (curBoId!=null && models!=null) {
                models = models.stream().filter(attFileModel -> attFileModel.getBid() == curBoId).collect(Collectors.toList());
            }
            if (!CollectionUtils.isEmpty(models)) {
                attFileModels.addAll(models);
            }
        });
        logger.debug("orgChageDate attFileModels size{} ", attFileModels.size());
        // Consecutive versions are compared in collection order, which also compares the last
        // version of one sequence with the first of the next.
        for (int index = 1; index < attFileModels.size(); index++) {
            Long preOrgId = attFileModels.get(index - 1).getAffiliateAdminOrgBid();
            Long orgId = attFileModels.get(index).getAffiliateAdminOrgBid();
            if  (!preOrgId.equals(orgId)) {
                // The start date of the new version is the change date. The set removes
                // duplicates, and preOrgChangeAttItem sorts the dates.
                LocalDate changeLocalDate = attFileModels.get(index).getTimeSeqInfo().getBsed();
                localDates.add(changeLocalDate);
            }
        }
        return localDates;
    }

    /**
     * Copies a quota line detail into the SDK detail that extension plugins receive, with the
     * given change date added. doEvaluate passes it as a method reference.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        return new QuotaDetailStandard(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(),
                qtLineDetail.getSource(), qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
                qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(), changeDate);
    }
}
