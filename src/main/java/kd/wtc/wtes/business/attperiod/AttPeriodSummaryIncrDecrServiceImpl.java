/*
 * Applies increase/decrease rules to attendance period totals. For each requested person period,
 * it finds the person's attendance file, plan and rule that are in effect on the period begin
 * date. It then evaluates each rule condition against summed attendance record values and writes
 * the configured result items as new total detail rows into the split models passed in. Results
 * are returned only by changing those split models, since sumBatch returns null. Within one
 * period, all conditions share one map of result item amounts, so later conditions read and add to
 * values written by earlier ones, and the order of configurations and entries matters.
 */
package kd.wtc.wtes.business.attperiod;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @describe: 考勤期间合计值处理服务
 */
public class AttPeriodSummaryIncrDecrServiceImpl implements AttPeriodSummaryService {

    private static final Log LOG = LogFactory.getLog(AttPeriodSummaryIncrDecrServiceImpl.class);
    /**
     * Field name of the numeric value that is read from record details and also written on new
     * total detail rows.
     */
    private static final String VALUELONG = "valuelong";
    /**
     * Separator used in the sumMap and getAmount keys: period id, then this, then item id, for
     * example "P1&&1001".
     */
    private static final String APPEND = "&&";

    /**
     * Columns read by queryAttRecordData, joined with commas; the trailing numbers give each
     * column's position in the array.
     */
    private static final String[] SELECTS = {"attmain.personid",//0人员ID
            "attmain.attperattperiodid",  //1人员归属期间ID
            "attmain.perattperiodid",     //2考勤期间ID
            "attmain.orgid",              // 3归属HR组织
            "attitemtype",                //4考勤项目类型
            "attitemid",                  //5考勤项目BOID
            "valuelong",                  //6数值长整型
            "attmain.perperiodbegindate", //7考勤期间开始日期
            "attmain.perperiodenddate",   //8考勤期间结束日期
            "attitemvid",                 //9考勤项目versionedid
            "attitemid",                  //10考勤项目BOID
            "owndate",                    //11归属日期
            "attmain.jobvid",             //12归属任职记录ID
            "attmain.companyvid",         //13归属公司
            "attmain.departmentvid",      //14归属部门
            "attmain.positionvid",        //15归属岗位
            "attmain.managescopevid",     //16归属操作事务组织
            "attmain.affiliateadminorgvid",//17归属行政组织
            "attmain.reckoner",            //18计算人员ID
            "attmain.attfileid",           //19考勤档案BOID
            "attmain.attfilevid"           //20考勤档案versionedID
    };




    /**
     * Hands all the work to saveAttTotal and returns null; callers get the results through the
     * detail collections of splitModelList.
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attPeriodTable, List<AttPeriodSummaryRequest> summaryRequestList, List<AttPeriodSpliteModel> splitModelList) {
            saveAttTotal(callbackEvent, version, attPeriodTable, summaryRequestList, splitModelList);
            return null;
    }

    /**
     * 按增减计算规则生成考勤期间合计明细
     */
    private void saveAttTotal(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attPeriodTable,
                              List<AttPeriodSummaryRequest> summaryRequestList, List<AttPeriodSpliteModel> spliteModelList) {
        LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_beigin_version_{}", version);
        // 装载考勤期间
        Map<Long, List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();
        // An empty period map only logs a warning; processing continues and still uses periodMap's
        // size below.
        if (CollectionUtils.isEmpty(periodMap)) {
            LOG.warn("AttPeriodSummaryIncrDecrServiceImpl_not_find_PerattPeroid_version_{}", version);
        }
        // 人员ID
        List<Long> personIds = Lists.newArrayListWithExpectedSize(periodMap.size());
        //考勤期间ID
        Set<String> periodSets = Sets.newHashSetWithExpectedSize(periodMap.size());

        // personIds and periodSets are gathered from the requests but are used only in the debug
        // log below.
        for (AttPeriodSummaryRequest request:summaryRequestList){
            personIds.add(request.getAttPersonId());
            periodSets.addAll(request.getAttPeriodIds());
        }
        //去重一次
        personIds = personIds.stream().distinct().collect(Collectors.toList());
        if(LOG.isDebugEnabled()){
            LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_personIds_{},periodSets_{}", WTCStringUtils.subStr(personIds.toString(),200),WTCStringUtils.subStr(periodSets.toString(),200));
        }
        // 获取考勤记录数据
        SummaryDataProvider summaryDataProvider = callbackEvent.getSummaryDataProvider();
        // These records are summed into sumMap by owner period id and item id, so several detail
        // rows for one item in one period become a single double total; for example, values 1.5
        // and 2 for item 1001 in period P1 give key "P1&&1001" with 3.5.
        List<DynamicObject> recordDys = summaryDataProvider.getSumAttRecords();
        //按照考勤期间分组汇总，处理可能存在的明细数据
        Map<String, Double> sumMap = recordDys.stream().collect(Collectors.groupingBy(dy -> dy.getString("attmain.attperattperiodid") + APPEND
                + dy.getLong("attitemid"), Collectors.summingDouble(dy -> dy.getBigDecimal(VALUELONG).doubleValue())));
        //按照考勤期间分组
        Map<String, PerAttPeriod> perPeriodMap = perAttPeriodMap(summaryRequestList);
        //获取考勤档案缓存
        AttFileCabinet attFileCabinet = (AttFileCabinet) callbackEvent.getInitParams().get("ATT_FILE");
        // Each entry is one requested period id and its period; the attendance file, plan and rule
        // are all looked up by the period begin date.
        for (Map.Entry<String, PerAttPeriod> entry : perPeriodMap.entrySet()) {
            //考勤期间 periodId
            String period = entry.getKey();
            PerAttPeriod perAttPeriod = entry.getValue();
            //人员ID
            Long attPersonId = perAttPeriod.getPersonId();
            LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_attPersonId_{},period_{}", attPersonId, period);
            //考勤期间开始日期
            LocalDate chainDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
            //考勤档案
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
            // 增减计划版本
            IncrDecrPlan incrDecrPlan = attFileModel.getIncrDecrPlan(chainDate);
            // A period with no plan on its begin date, or with no rule below, is skipped and gets
            // no result rows.
            if (null == incrDecrPlan) {
                LOG.warn("AttPeriodSummaryIncrDecrServiceImpl incrDecrPlan is null");
                continue;
            }
            //增减计算规则版本
            IncrDecrRule rule = getIncrDecrRule(chainDate,callbackEvent,incrDecrPlan,attPersonId);
            if (null == rule) {
                LOG.warn("AttPeriodSummaryIncrDecrServiceImpl rule is null");
                continue;
            }
            //根据增减计算规则获取到的有效的限制条件
            List<IncrDecrConf> configList = getMatchConfigByIncrDecrRule(rule, chainDate);

            // Created fresh for each period and shared by all of that period's configurations, so
            // results written by one condition are seen by later ones through getAmount and
            // newAttItemValue.
            Map<Long, BigDecimal> attItemMap = new HashMap<>(configList.size());
            for (IncrDecrConf conf : configList) {
                //跳过适用类型为1的条件配置
                if (HRStringUtils.equals("1", conf.getSuitType())) {
                    continue;
                }
                //处理条件
                processCondition(conf.getEntry(), attItemMap, sumMap, callbackEvent, period, perAttPeriod, spliteModelList);
            }
        }

    }

    /**
     * 处理条件
     */
    private void processCondition(List<IncrDecrConfEntry> entry, Map<Long, BigDecimal> attItemMap, Map<String, Double> sumMap, TieEngineCallbackEvent callbackEvent, String period, PerAttPeriod perAttPeriod, List<AttPeriodSpliteModel> spliteModelList) {
        // The period begin date serves as the effective date for item specs and item versions of
        // every result written below.
        LocalDate chainDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
        //获取考勤项目规格
        AttItemSpecData attItemSpecData = (AttItemSpecData) callbackEvent.getInitParams().get("ATT_ITEM_SPEC");

        // Entries are evaluated in list order, each against the cache as the earlier entries left
        // it, so a matching entry can change whether a later one matches.
        for (IncrDecrConfEntry confEntry : entry) {
            //解析表达式获取表达式的结果
            boolean matchExpress = parseExpress(confEntry, attItemMap, period, sumMap);
            //符合条件
            if (matchExpress) {
                newAttItemValue(spliteModelList, confEntry, perAttPeriod,chainDate,attItemSpecData,attItemMap);
            }
        }
    }


    /**
     * 解析限制条件
     *
     * @param confEntry 配置实体
     * @param attItemMap 自缓存的存项目
     * @param period 考勤期间ID
     * @param sumMap 汇总数据
     */
    private boolean parseExpress(IncrDecrConfEntry confEntry, Map<Long, BigDecimal> attItemMap, String period, Map<String, Double> sumMap) {

        // Limits are referenced in the relate expression by their numbers. Each number is replaced
        // with that limit's parser text after its attValue placeholder is filled in. For example,
        // limit L1 with items worth 3 and 4.5 and parser "attValue>=7" turns "L1" into
        // "7.5000000000>=7". Both replacements use String.replaceAll, so the placeholder and limit
        // numbers are read as regular expressions.
        String relateExpress = confEntry.getRelateExpress();
        //逐个求值
        for (IncrDecrConfEntry.LimitEntry limitEntry : confEntry.getLimitEntry()) {
            // A limit's value is the sum over its items, each taken from the period cache first,
            // otherwise from sumMap, with missing items counting as zero.
            BigDecimal attValue = BigDecimal.ZERO;
            for (Long attItemId : limitEntry.getAttItems()) {
                attValue = attValue.add(getAmount(attItemMap, period, attItemId, sumMap));
            }

            // The summed value is rounded to ten decimal places, HALF_UP, before it is put into
            // the expression text.
            String parse = limitEntry.getParser().replaceAll("attValue", attValue.setScale(10, RoundingMode.HALF_UP).toString());
            relateExpress = relateExpress.replaceAll(limitEntry.getLimitNo(), parse);
        }
        try {
            LOG.debug(" IncrDecrEvaluator calculate,relateExpress:{}", relateExpress);
            return new ParserUtil().calculate(relateExpress, null);
        } catch (Exception e) {
            throw  new WtesException(new ErrorCode("rlid_01", ResManager.loadKDString("增减计算限制条件解析异常", "IncrDecrEvaluator_2", "wtc-wtes-business", new Object[0])), new Object[] { e });
        }

    }


    /**
     * 给结果项目设置新值
     */
    private void newAttItemValue(List<AttPeriodSpliteModel> spliteModelList, IncrDecrConfEntry entry, PerAttPeriod perAttPeriod, LocalDate chainDate, AttItemSpecData attItemSpecData, Map<Long, BigDecimal> attItemMap) {


        // For each result entry, the signed amount is added to the item's cached value. It is then
        // written as a detail row that replaces any row for the same main record, period and item,
        // and cached. For example, value 2 with relation B gives -2; with 5 cached, the row holds
        // 3 and the cache becomes 3.
        for (IncrDecrConfEntry.ResultEntry resultEntry : entry.getResultEntry()) {
            Long attItemId = resultEntry.getResultItemId();
            String incdecRelation = resultEntry.getResultRel();
            BigDecimal amount = resultEntry.getResultValue();
            //增项为正，减项为负
            if (StringUtils.equals(incdecRelation, "B")) {
                amount = BigDecimal.ZERO.subtract(amount);
            }

            // Looked up for each result entry; a main id of 0 (not found) makes the entry be
            // skipped below, before the cache or the database is touched.
            Map<String, Object> attMainInfo = getAttMainId(spliteModelList, perAttPeriod);
            long attMainId = (Long) attMainInfo.get("attMainId");
            int index = (Integer) attMainInfo.get("index");
            Date date = WTCDateUtils.toDate(chainDate);
            //未找到汇总主数据则跳过
            if (attMainId <= 0) {
                continue;
            }
            BigDecimal cacheAmount = attItemMap.get(attItemId);
            //查询缓存，如果存在则累加
            if (null != cacheAmount) {
                amount = amount.add(cacheAmount);
            }

            // The item must have a version with iscurrentversion "0", item type 2 or 3, and an
            // effective range covering the period begin date; otherwise nothing is written and the
            // cache stays unchanged.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attitem");
            DynamicObject attItemDy = serviceHelper.queryOne(
                    "id,boid",
                    new QFilter[]{new QFilter("boid", "=", attItemId),
                            new QFilter("iscurrentversion", "=", "0"),
                            new QFilter("itemtype", "in", Arrays.asList("2", "3")),
                            new QFilter("bsed", "<=", date)
                                    .and("bsled", ">=", date)});
            if (null != attItemDy) {
                //新增一条数据
                DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
                resDyn.set("attmain", attMainId);
                resDyn.set(VALUELONG, amount);
                //考勤期间ID
                resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
                AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
                // "0" marks an original item according to its spec on the begin date, and "1"
                // marks any other item.
                resDyn.set("attitemtype", attItemSpec.isOriginalItem() ? "0" : "1");
                //考勤项目
                resDyn.set("attitemid", attItemDy.get("boid"));
                resDyn.set("attitemvid", attItemDy.get("id"));
                //移除掉
                AttPeriodSpliteModel model = spliteModelList.get(index);
                DynamicObjectCollection collection = model.getDetailDynamicObjects();
                Iterator<DynamicObject> iterator = collection.iterator();
                while (iterator.hasNext()) {
                    DynamicObject dy = iterator.next();
                    boolean sameAttMainId = dy.getLong("attmain") == attMainId;
                    boolean samePerAttPeriodId = dy.getLong("perattperiodid") == perAttPeriod.getAttPeriodId();
                    boolean sameAttItemId =dy.getLong("attitemid") == attItemId;
                    if (sameAttMainId && samePerAttPeriodId && sameAttItemId) {
                        iterator.remove();
                    }
                }
                model.getDetailDynamicObjects().add(resDyn);
                //新值放入到缓存
                attItemMap.put(attItemId, amount);
            }

        }


    }

    /**
     * 获取汇总主数据ID及其所在分片下标
     */
    private Map<String, Object> getAttMainId(List<AttPeriodSpliteModel> spliteModelList, PerAttPeriod perAttPeriod) {
        // Returns index -1 and attMainId 0 when nothing matches. A match needs the same person id,
        // the same owner period id (compared ignoring case) and the same attendance period id. The
        // first match in list order wins, and its model's position comes from indexOf.
        Map<String, Object> attMainInfo = new HashMap<>(4);
        long attMainId = 0L;
        attMainInfo.put("index", -1);
        attMainInfo.put("attMainId", attMainId);
        for (AttPeriodSpliteModel model : spliteModelList) {
            DynamicObjectCollection mainDynamicObjects = model.getMainDynamicObjects();
            for (DynamicObject mainDy : mainDynamicObjects) {
                boolean sameAttPersonId = mainDy.getLong("personid") == perAttPeriod.getPersonId();
                boolean sameAttPerAttPeriodId = HRStringUtils.equalsIgnoreCase(mainDy.getString("attperattperiodid"), perAttPeriod.getId());
                boolean samePerAttPeriodId = mainDy.getLong("perattperiodid") == perAttPeriod.getAttPeriodId();
                if (sameAttPerAttPeriodId && sameAttPersonId && samePerAttPeriodId) {
                    attMainId = mainDy.getLong("id");
                    int index = spliteModelList.indexOf(model);
                    attMainInfo.put("index", index);
                    attMainInfo.put("attMainId", attMainId);
                    break;
                }
            }
            // The break leaves only the inner loop; this check stops the outer loop once a
            // positive id has been found.
            if (attMainId > 0) {
                return attMainInfo;
            }
        }
        return attMainInfo;
    }


    /**
     * Uses the per-period cache first, so an item written by an earlier condition is read at its
     * new value; otherwise it looks up the summed record value under period, "&&" and item id, and
     * uses zero when that key is absent.
     */
    private BigDecimal getAmount(Map<Long, BigDecimal> attItemMap, String period, Long attItemId, Map<String, Double> sumMap) {
        BigDecimal cacheAmount = attItemMap.get(attItemId);
        //取值，优先自己的缓存，取不到在从最新的值获取
        BigDecimal amount;
        if (null != cacheAmount) {
            amount = cacheAmount;
        } else {
            String key = period + APPEND + attItemId;
            Double amountDouble = sumMap.get(key);
            amount = BigDecimal.valueOf(amountDouble == null ? 0L : amountDouble);
        }
        return amount;
    }

    /**
     * Divides value by scale, rounding HALF_UP to dataAccuracy decimal places; for example, 5400
     * over 3600 at accuracy 2 gives 1.50.
     */
    private static BigDecimal scale(BigDecimal value, int dataAccuracy, BigDecimal scale) {
        // 按指定精度四舍五入
        return value.divide(scale, dataAccuracy, RoundingMode.HALF_UP);
    }

    /**
     * Converts an amount to seconds: days through the shift spec, and hours and minutes through
     * fixed per-unit constants; any other unit is returned unchanged.
     */
    private BigDecimal getSecond(String unit, BigDecimal amount, ShiftSpec shiftSpec) {
        if (AttitemUnitEnum.DAY.getUnit().equals(unit)) {
            // 按班次将天数换算为秒
            return shiftSpec.daysToSecondDecimal(amount);
        } else if (AttitemUnitEnum.HOUR.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        } else if (AttitemUnitEnum.MINUTE.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        } else {
            return amount;
        }
    }

    /**
     * 考勤期间按id分组
     */
    public Map<String, PerAttPeriod> getPerAttPeriodMap(AttPeriodTable attPeriodTable) {
        // Flattens the person-keyed lists into one map keyed by period id; if two periods share an
        // id, the later one in iteration order replaces the earlier one.
        Map<Long, List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();
        Map<String, PerAttPeriod> perPeriodMap = Maps.newHashMapWithExpectedSize(periodMap.size());
        for (Map.Entry<Long, List<PerAttPeriod>> entry : periodMap.entrySet()) {
            for (PerAttPeriod perAttPeriod : entry.getValue()) {
                perPeriodMap.put(perAttPeriod.getId(), perAttPeriod);
            }
        }
        return perPeriodMap;
    }


    /**
     * Reads detail rows whose main record's own date lies within startDate and endDate inclusive,
     * whose attendance file id is in the list, and whose item type is 2 or 3; the result is a
     * fixed-size list view over the returned array.
     */
    private List<DynamicObject> queryAttRecordData(Date startDate, Date endDate, List<Long> attFIleBoIds) {
        // 读取明细数据
        HRBaseServiceHelper attRecordDetailService = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        return Arrays.asList(attRecordDetailService.query(
                String.join(",", SELECTS),new QFilter[] { new QFilter("attmain.owndate", ">=", startDate),
                        new QFilter("attmain.owndate", "<=", endDate),
                        new QFilter("attmain.attfileid", "in", attFIleBoIds),
                    new QFilter("attitemid.itemtype", "in", Arrays.asList("2", "3")) }));
    }

    /**
     * 根据增减计算规则获取到的有效的限制条件
     */
    private List<IncrDecrConf> getMatchConfigByIncrDecrRule(IncrDecrRule rule, LocalDate chainDate) {
        // Keeps the rule's tuple order, which sets the order in which conditions are evaluated; a
        // tuple whose configuration has no version in effect on the date is left out.
        List<IncrDecrConf> configList = new LinkedList<>();
        List<IncrDecrRule.Tuple> tuples = rule.getEntities();
        for (IncrDecrRule.Tuple tuple : tuples) {
            IncrDecrConf incrDecrConf = tuple.getIncrDecrConfBo().getVersionByDate(chainDate);
            if(null != incrDecrConf){
                configList.add(incrDecrConf);
            }
        }
        return configList;
    }



    /**
     * 获取增减计算规则
     */
    private IncrDecrRule getIncrDecrRule(LocalDate chainDate,TieEngineCallbackEvent callbackEvent,IncrDecrPlan incrDecrPlan,Long personId){
        // Set-rule way "2", compared ignoring case, takes this person's rule from the rule engine;
        // any other way takes the plan's rule version in effect on the date. saveAttTotal passes
        // the period begin date here.
        IncrDecrRule rule;
        if(HRStringUtils.equalsIgnoreCase("2",incrDecrPlan.getSetRuleWay())){
            rule = PolicyResultHelp.getIncrRuleEngineRule(callbackEvent,incrDecrPlan,chainDate,personId);
        }else{
            rule = incrDecrPlan.getIncrDecrRule().getVersionByDate(chainDate);
        }
        return rule;
    }
}
