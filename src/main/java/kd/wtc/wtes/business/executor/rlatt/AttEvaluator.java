/*
 * Computes the attendance item values for one chain date and returns them as the evaluator's
 * result. doEvaluate first calls initParams, which resolves the day's shift, attendance plan,
 * rule, calculation strategy and attendance config into instance fields. An
 * IllegalArgumentException from that step turns the whole run into a warning exclusion result
 * instead of a success. It then collects, in order, the should-attend day and hour values when the
 * day counts as an attendance day, the original and actual attendance totals from filtered raw
 * time buckets, custom durations derived from the earlier values, and values returned by an
 * extension plugin. All later steps read the fields that initParams sets during the same call.
 */
package kd.wtc.wtes.business.executor.rlatt;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.OnEvaluateAttendanceEndEvent;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttendAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.model.attconfig.AttendConfigQuery;
import kd.wtc.wtes.business.model.attconfig.AttendConfigResp;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 管控节点 - 考勤值计算
 * 根据考勤配置, 计算节点数据 ,并设置父节点数据
 *
 */
public class AttEvaluator implements TieEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(AttEvaluator.class);
    /**
     * Plan, rule and strategy are resolved for the chain date in initParams and overwritten on
     * every doEvaluate call.
     */
    private AttPlan attPlan;
    private AttRule attRule;
    private AttRuleCal attRuleCal;
    private LocalDate chainDate;
    private ShiftTableSingle shiftTableSingle = null;
    private AttItemSpecData attItemSpecData = null;
    private ShiftSpec chainDateShiftSpec = null;
    private AttendConfig attendConfig;
    private AttFileModel chainDateAttFileModel;
    private AttendConfigResp attendConfigResp;
    /**
     * Raw time buckets kept by the actual-attendance data source filter; evaluateCustomExt hands
     * them to the extension plugin.
     */
    List<TimeBucketStd> actualFilterResult;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Passes every data node in the context; the node list is used only when looking up
        // results for custom durations.
        return doEvaluate(context,context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // initParams reports a missing shift, date type, plan or rule as IllegalArgumentException;
        // it becomes a warning exclusion carrying the exception message.
        try{
            this.initParams(context);
        }catch (IllegalArgumentException ex){
            LOG.warn("AttEvaluator.evaluate.error");
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, ex.getMessage()));
        }
        // 属性值
        LinkedList<AttItemValue> resultNodeList = Lists.newLinkedList();

        // Should-attend values are added only when the attendance config matched the roster's date
        // range; otherwise neither item appears in the result.
        if(attendConfigResp.isIfAttendDay()){
            // 应出勤天数、应出勤时长
            AttItemValue shouldAttItemValueDay  = evaluateShouldAttItemValue(attendConfigResp, attRule.getShouldAttendDay());
            resultNodeList.add(shouldAttItemValueDay);
            // Both items are built from the same day and second values in the response; only the
            // item spec looked up by bid differs.
            AttItemValue shouldAttItemValueHour = evaluateShouldAttItemValue(attendConfigResp, attRule.getShouldAttendHour());
            resultNodeList.add(shouldAttItemValueHour);
        }
        // 原考勤、实际考勤及自定义时长
        resultNodeList.addAll(evaluateOriginAttItemValue(context));
        // Custom durations read the values collected so far, so they are computed after the
        // should-attend and original/actual items and before the plugin results are appended.
        List<AttItemValue> customDurationAttItemValueList = evaluateCustomDurationAttItemValues(context,resultNodeList,dataNodes);
        resultNodeList.addAll(customDurationAttItemValueList);

        LOG.debug("AttEvaluator.resultNodeList.size={}",resultNodeList.size());

        //自定义扩展
        List<AttItemValue> customExtValues = evaluateCustomExt(context);
        resultNodeList.addAll(customExtValues);
        return TieDataResultStd.success(resultNodeList);
    }

    /**
     * 初始化计算所需参数
     *
     * @param context 计算上下文
     */
    private void initParams(TieContextStd context) throws IllegalArgumentException{
        // Every later lookup depends on the chain date, the attendance file and the shift table,
        // so these assignments come first.
        this.chainDate = context.getChainDate();
        // 属性配置快照
        this.attItemSpecData = ContextUtil.getAttItemSpecData(context);
        // 考勤档案
        this.chainDateAttFileModel = ContextUtil.getAttFile(context, chainDate);
        // 获取最接近排班车次
        this.shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        this.chainDateShiftSpec = shiftTableSingle.getShiftSpec(this.chainDate);
        DateAttribute periodChainDateAttr = shiftTableSingle.getDateAttribute(this.chainDate);
        DateType periodChainDateType = shiftTableSingle.getDateType(this.chainDate);
        // A shift with id 0 counts as no shift, and the date is rejected with the shift message;
        // the off flag feeds strategy selection below.
        if (this.chainDateShiftSpec != null && this.chainDateShiftSpec.getId() != 0L) {
            boolean off = this.chainDateShiftSpec.isOff();
            // A date type with id 0 likewise counts as missing and is rejected with the date type
            // message.
            if (null != periodChainDateType && periodChainDateType.getId() != 0L) {
                // 获取考勤计划
                this.attPlan = this.chainDateAttFileModel.getAttPlan(this.chainDate);
                // Without a plan no rule can be found, so the date is rejected here.
                if (this.attPlan == null) {
                    LOG.warn("not find matched attendance plan");
                    throw new IllegalArgumentException("not find matched attendance plan");
                }
                // 获取考勤规则
                this.attRule = AttPlanEvalService.getInstance().getAttRuleByAttPlanAndDateInfo(this.attPlan, this.chainDate, context);

                if (this.attRule == null) {
                    LOG.warn("not find matched attendance rule");
                    throw new IllegalArgumentException("not find matched attendance rule");
                }

                // 获取考勤策略
                this.attRuleCal = AttPlanEvalService.getInstance().getAttRuleCalByAttRuleAndDateInfo(this.attRule, periodChainDateType, off, periodChainDateAttr, this.chainDateAttFileModel, context);
                // A missing strategy is only logged; custom duration evaluation checks attRuleCal
                // for null and then returns no items.
                if (this.attRuleCal == null) {
                    LOG.warn("not find matched attendance attRuleCal");
                }
                //取出考勤规则中的attendconfig的版本对象
                this.attendConfig = this.attRule.getAttendConfigTimeSeqBo().getVersionByDate(this.chainDate);
                AttendConfigEvalService attendConfigEvalService = WTCAppContextHelper.getBean(AttendConfigEvalService.class);
                // 核心算法
                this.attendConfigResp = attendConfigEvalService.getAttendInfo(getAttConfig());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("AttEvaluator_initParams  this.attendConfigResp = {}", JSON.toJSONString(this.attendConfigResp));
                }
                //获取原时间
                List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
                //获取实际考勤时间数据源
                BizDataSource actualAttDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1110_S);
                //根据考勤实际时间数据源过滤原时间
                this.actualFilterResult = filterDataSource(actualAttDataSource, rawTimeBuckets).stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
            } else {
                // The message carries the chain date formatted as yyyy-MM-dd.
                throw new IllegalArgumentException(String.format(Locale.ROOT, "not find matched dateType info in %s", WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
            }
        } else {
            LOG.debug(String.format(Locale.ROOT, "not find matched shiftInfo in %s", WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
            throw new IllegalArgumentException(String.format(Locale.ROOT, "not find matched shiftInfo in %s", WTCDateUtils.date2Str(WTCDateUtils.toDate(chainDate), "yyyy-MM-dd")));
        }
    }

    /**
     * Builds the query from fields assigned earlier in initParams, so it is only meaningful after
     * the config, attendance file and shift table are set.
     */
    private AttendConfigQuery getAttConfig() {
        AttendConfigQuery query = new AttendConfigQuery();
        query.setAttendConfig(this.attendConfig);
        query.setBoId(this.chainDateAttFileModel.getBid());
        query.setQueryDate(this.chainDate);
        query.setShiftTableSingle(this.shiftTableSingle);
        return query;
    }

    /**
     * 计算自定义属性值的逻辑
     * 子属性是其他的值哦
     */
    private List<AttItemValue> evaluateCustomDurationAttItemValues(TieContextStd context, List<AttItemValue> attItemValues,List<TieDataNodeStd> dataNodes){
        // 属性值(子)
        List<AttItemValue> resultList = Lists.newLinkedList();
        // 没有考勤策略或者没有自定义时长
        if (attRuleCal == null || CollectionUtils.isEmpty(attRuleCal.getAttCustomDurations())) {
            // No strategy, or a strategy with no custom durations, yields an empty list.
            return resultList;
        }
        // 中间节点( attItem , value) -> 计算结果的时间属性
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);
        // attItemId , 属性值 (时间或数值型数据)
        // 数字型属性
        Map<Long, BigDecimal> dataMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        // 时间型属性和
        Map<Long, BigDecimal> timeDataMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
        // Splits earlier chain results by data type: TIMES items with a value go to timeDataMap
        // keyed by item bid, every other item goes to dataMap with its seconds, including TIMES
        // items whose value is null.
        attItemValueMap.forEach((key, value) -> {
            if (value.getAttItemInstance().getAttItemSpec().getDataType() == DataType.TIMES && value.getAttItemInstance().getItemValue() != null) {
                timeDataMap.put(value.getAttItemInstance().getAttItemSpec().getBid(), value.getAttItemInstance().getItemValue());
            }else{
                dataMap.put(value.getAttItemInstance().getAttItemSpec().getBid(), value.getAttItemInstance().getSecondDecimal());
            }
        });
        // 记录前一个结果作为后一个属性计算的依据
        Set<Long> parentIds = Sets.newHashSetWithExpectedSize(16);
        for (AttItemValue attItemValue : attItemValues) {
            // Adds this call's own results; merge sums seconds when the bid is already present,
            // e.g. 3600 from the chain plus 1800 here gives 5400.
            dataMap.merge(attItemValue.getAttItemInstance().getAttItemSpec().getBid(), attItemValue.getAttItemInstance().getSecondDecimal(), BigDecimal::add);
            // Union of the parent node ids of all results collected so far.
            parentIds.addAll(new HashSet<>(Arrays.stream(attItemValue.getParentIds()).boxed().collect(Collectors.toSet())));
        }
        // 前面计算结果的父节点
        List<TieDataNodeStd> allTieNodes = context.getAllDataNodes().stream().filter(ob -> parentIds.contains(ob.getId())).collect(Collectors.toList());
        // Durations are processed in strategy order and each result is merged back into its map,
        // so a later custom duration can use an earlier one's value.
        for (TimeSeqBo<AttCustomDuration> attCustomDurationTimeBo : attRuleCal.getAttCustomDurations()) {
            // 自定义计算项(属性)
            AttCustomDuration attCustomDuration = attCustomDurationTimeBo.getVersionByDate(chainDate);
            // A duration with no version in force on the chain date is skipped.
            if(attCustomDuration == null){
                continue;
            }
            AttItemSpec attCustomAttItem = attItemSpecData.getByBidAndDate(attCustomDuration.getAttItemBid(),chainDate);

            if (attCustomAttItem == null) {
                LOG.warn("AttendConfigResp.evaluateCustomDurationAttItemValues attCustomAttItem should not be null,periodFirstDate = {},attITemBid={},attCustomDurationBId = {},attItemNumber ={}",
                        chainDate, attCustomDuration.getAttItemBid(), attCustomDuration.getBid(), attCustomDuration.getAttItemNumber());
                // This runs after initParams, outside doEvaluate's try block, so the exception
                // propagates to the caller.
                throw new IllegalArgumentException("attCustomAttItem should not be null");
            }
            // TIMES items carry a count computed from timeDataMap with no day conversion; other
            // items get seconds from dataMap, converted to days below.
            if (attCustomAttItem.getDataType() == DataType.TIMES) {
                BigDecimal times = attCustomDuration.getTimes(timeDataMap);
                AttItemInstance attCustomAttItemInstance = new AttItemInstance(attCustomAttItem, times);
                resultList.add(AttItemValue.builder().parentDataNodes(attCustomDuration.filterAttItems(allTieNodes)).attItemInstance(attCustomAttItemInstance).build());
                timeDataMap.merge(attCustomAttItemInstance.getAttItemSpec().getBid(), times, BigDecimal::add);
            } else {
                BigDecimal seconds = attCustomDuration.getSeconds(dataMap);
                // Seconds are converted to days using the chain date's shift.
                BigDecimal day = chainDateShiftSpec.secondsToDays(seconds);
                AttItemInstance attCustomAttItemInstance = new AttItemInstance(attCustomAttItem, day, seconds);
                resultList.add(AttItemValue.builder().parentDataNodes(attCustomDuration.filterAttItems(allTieNodes)).attItemInstance(attCustomAttItemInstance).build());
                dataMap.merge(attCustomAttItemInstance.getAttItemSpec().getBid(), seconds, BigDecimal::add);
            }
        }
        LOG.debug("AttEvaluator.evaluateCustomDurationAttItemValues.result:{}", resultList.stream().map(value -> value.getAttItemInstance().getSecondDecimal()).collect(Collectors.toList()));
        return resultList;
    }

    /**
     * 应出勤时长、应出勤天数的计算值
     *
     * @param resp 考勤配置计算结果
     * @param attItemId 考勤项目id
     * @return 属性值节点
     */
    private AttItemValue evaluateShouldAttItemValue(AttendConfigResp resp,long attItemId) {
        // Returns null when no response is given.
        if (resp == null) {
            LOG.warn("AttEvaluator.evaluateShouldAttItemValue resp is null");
            return null;
        }
        BigDecimal dayVal = resp.getAttendDay();
        BigDecimal secondVal = resp.getAttendHour();
        // If either value is missing both fall back to zero, so a half-filled response yields zero
        // days and zero seconds.
        if (dayVal == null || secondVal == null) {
            LOG.warn("dayVal == null || secondVal == null, should not be null");
            dayVal = BigDecimal.ZERO;
            secondVal = BigDecimal.ZERO;
        }
        // 获取 该属性在对应快照中的id
        AttItemSpec shouldAttItem = attItemSpecData.getByBidAndDate(attItemId, chainDate);
        // 创建属性值
        AttItemInstance shouldAttItemInstance = new AttItemInstance(shouldAttItem, dayVal, secondVal);
        LOG.debug("AttEvaluator.evaluateShouldAttItemValue.dayVal:{},secondVal:{}", dayVal, secondVal);
        // 封装属性值到节点
        return AttItemValue.builder().parentDataNodes(Lists.newLinkedList()).attItemInstance(shouldAttItemInstance).build();
    }

    /**
     * 计算原考勤时长、实际考勤时长
     *
     */
    private List<AttItemValue> evaluateOriginAttItemValue(TieContextStd context) {
        // Original and actual attendance use separate data sources from the config mix but the
        // same raw time buckets, each filtered independently.
        List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
        // 原考勤、实际考勤数据源
        BizDataSource oriAttDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1020_S);
        BizDataSource actualAttDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1110_S);
        List<AttItemValue> result = Lists.newArrayListWithExpectedSize(2);
        // 计算原考勤
        AttItemValue attItemValue = filterSource(oriAttDataSource, rawTimeBuckets, PreDataAttItem.PD_AT_1020);
        // 计算实际考勤
        AttItemValue acAttItemValue = filterSource(actualAttDataSource, rawTimeBuckets, PreDataAttItem.PD_AT_1040);
        // An item whose filter leaves no buckets is omitted, so the list holds zero, one or two
        // values.
        if (attItemValue != null) {
            result.add(attItemValue);
        }
        if (acAttItemValue != null) {
            result.add(acAttItemValue);
        }
        return result;
    }

    /**
     * Sums the seconds of the filtered buckets into one attendance item value whose parents are
     * those buckets; returns null when nothing passes the filter.
     */
    private AttItemValue filterSource(BizDataSource attDataSource, List<TieDataNodeStd> rawTimeBuckets, long attItemId) {
        //过滤原始时间
        List<TieDataNodeStd> filterTimeBuckets = filterDataSource(attDataSource, rawTimeBuckets);
        //过滤之后原始数据为空的情况
        if (CollectionUtils.isEmpty(filterTimeBuckets)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("AttEvaluator.filterSource filterTimeBuckets after filter is null");
            }
            return null;
        }
        // 获取原始时间总数
        BigDecimal seconds = filterTimeBuckets.stream().map(timeBucket -> timeBucket.getAttItemInstances().get(0).getSecondDecimal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // 按照排班转为为天数
        BigDecimal day = chainDateShiftSpec.secondsToDays(seconds);
        //获取原始考勤属性spec
        AttItemSpec originAttItem = attItemSpecData.getByBidAndDate(attItemId,chainDate);
        LOG.debug("AttEvaluator.filterSource attItemId:{},originAttItem is null?:{}", attItemId, originAttItem == null);
        //获取原始考勤属性值
        AttItemInstance originAttItemInstance = new AttItemInstance(originAttItem, null, day, seconds, null);
        LOG.debug("AttEvaluator.filterSource.result:{}", seconds);
        return AttItemValue.builder().parentDataNodes(filterTimeBuckets).attItemInstance(originAttItemInstance).build();
    }

    /**
     * 根据考勤计算的源单据类型和单据参数过滤原始时间
     *
     * @param attDataSource   考勤计算的源单据类型和单据参数
     * @param rawTimeBuckets 原始时间
     * @return 过滤后的时间
     */
    private List<TieDataNodeStd> filterDataSource(BizDataSource attDataSource, List<TieDataNodeStd> rawTimeBuckets) {
        // With no data source configured the raw list is returned unfiltered.
        List<TieDataNodeStd> filterTimeBuckets = rawTimeBuckets;
        if (attDataSource != null) {
            // 按条件过滤原始时间
            AccessServiceImpl accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
            // 过滤之后结果
            filterTimeBuckets = accessService.accessFilterByCondition(rawTimeBuckets, attDataSource.getCondition()).stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
        }
        return filterTimeBuckets;
    }

    /**
     * 自定义扩展点处理
     *
     * @param context 计算上下文
     * @return 自定义计算属性项,父节点，属性值
     */
    private List<AttItemValue> evaluateCustomExt(TieContextStd context) {
        //作为返回值
        List<AttItemValue> customExtItems = Lists.newArrayListWithCapacity(10);
        //获取扩展插件代理
        WTCPluginProxy<AttEvaluatorExpService> pluginProxy = ContextExtUtil.getExtPlugin(context, AttEvaluatorExpService.class.getName());
        //考勤时间
        List<TimeBucketExt> actualFilterResultExt = Lists.newArrayListWithExpectedSize(actualFilterResult.size());
        //定义扩展点事件对象
        OnEvaluateAttendanceEndEvent endEvent = new OnEvaluateAttendanceEndEvent(ContextExtUtil.getTieContextExt(context), actualFilterResultExt);
        // The event's bucket list is filled inside this callback, just before the plugin's
        // onEvaluateAttendanceEnd is called; the event already holds a reference to that list.
        pluginProxy.invokeReplace(attExpService -> {
            for (TimeBucketStd timeBucketStd : actualFilterResult) {
                //内外部转换
                TimeBucketExt ext = ContextExtUtil.covertTimeBucketExt(timeBucketStd);
                //添加扩展类型
                actualFilterResultExt.add(ext);
            }
            //调用插件的实现类
            attExpService.onEvaluateAttendanceEnd(endEvent);
        });
        //获取扩展计算结果
        List<AttItemInstanceExt> attItemSpecExtList = endEvent.getAttItemSpecExtList();
        //内外部转换
        if (CollectionUtils.isNotEmpty(attItemSpecExtList)) {
            // Each plugin result is converted to an internal AttItemValue; with no plugin results
            // an empty list is returned.
            for (AttItemInstanceExt attItemInstanceExt : attItemSpecExtList) {
                customExtItems.add(ContextExtUtil.covertAttItemValue(attItemInstanceExt));
            }
        }
        return customExtItems;
    }
}
