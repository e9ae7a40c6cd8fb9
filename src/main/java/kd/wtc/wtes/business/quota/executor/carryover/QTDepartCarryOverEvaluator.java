/*
 * Carries a departing employee's remaining leave quota into a single depart value for each quota
 * line detail. Available, overdrawn and carried-down leaf items are first picked from the data
 * nodes and grouped by their line detail id. Each group is matched to a QTLineDetail taken from a
 * line-scope context variable. Once the current day has reached the depart date, the group is
 * summed into one new QUIT_DEPART node, and the matching line detail is updated in place. Every
 * early exit returns an exclusion result with a warning, while missing carry-down configuration
 * throws KDBizException.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDepartVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 离职休假余额结转计算器
 */
public class QTDepartCarryOverEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTDepartCarryOverEvaluator.class);

    /**
     * Runs the evaluation over every data node in the context by passing them to the overload
     * below.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Returns success even when the depart date is still in the future; in that case the node list
     * is empty.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // A null or empty node list ends evaluation before any context lookup is made.
        if (CollectionUtils.isEmpty(dataNodes)) {
            LOG.warn("QTCarryOverEvaluator not found dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not found dataNodes"));
        }

        // Every node is cast to QuotaAttItemValueStd, so a node of any other type fails here with
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream()
            .map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());

        // The depart date gates both the carry-over and the vest day, so without one nothing can
        // be computed.
        Date departDate = QuotaContextUtil.getDepartDate(context);
        if(departDate == null){
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not found depart day"));
        }

        // collect available, overdrawn and carried-down leaf items that need to be carried over
        List<QuotaAttItemValueStd> needStds = new ArrayList<>();

        // The three filters run in this order, and grouping keeps encounter order, so each group
        // lists its available items first, then overdrawn, then carried-down.
        List<QuotaAttItemValueStd> avStds = quotaAttStds.stream()
            .filter(dataNode -> needCarryDownAttItem(dataNode,QuotaAttItemType.AVAILABLE)).collect(Collectors.toList());
        needStds.addAll(avStds);

        List<QuotaAttItemValueStd> overStds = quotaAttStds.stream()
            .filter(dataNode -> needCarryDownAttItem(dataNode,QuotaAttItemType.OVERDRAWN)).collect(Collectors.toList());
        needStds.addAll(overStds);

        List<QuotaAttItemValueStd> carryStds = quotaAttStds.stream()
                .filter(dataNode -> needCarryDownAttItem(dataNode,QuotaAttItemType.CARRYDOWN_DURATION)).collect(Collectors.toList());
        needStds.addAll(carryStds);

        if(CollectionUtils.isEmpty(needStds)){
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not AttItem need Carry over"));
        }

        // group by quota line detail id
        Map<Long, List<QuotaAttItemValueStd>> needStdMap = needStds.stream()
            .filter(std -> std.getAttItemInstance().getQtDetailId() != null)
            .collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));

        // Takes the start of today, so a depart date of today at midnight already counts as
        // reached.
        Date sysDate = WTCDateUtils.getDayBegin();
        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        // Line details are looked up before the date check, so a missing detail list yields an
        // exclusion even when the depart date lies in the future.
        List<QTLineDetail> qtDetails = getLineDetail(context);

        if(CollectionUtils.isEmpty(qtDetails)){
            LOG.warn("QTDepartCarryOverEvaluator qtDetails is empty ");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not qtlinedtail need Carry over"));
        }
        // key: bid of the quota line detail
        Map<Long, QTLineDetail> qtLineDetailMap = qtDetails.stream().collect(Collectors.toMap(QTLineDetail::getBid, Function.identity(), (v1,v2) -> v2));

        // only carry over once the depart date has been reached
        if(sysDate.compareTo(departDate) >= 0){

            // Each group yields at most one output node, built from the group's items and its line
            // detail.
            for(Map.Entry<Long, List<QuotaAttItemValueStd>> entry : needStdMap.entrySet()){
                // A group whose id has no line detail in the map is skipped silently, so that
                // group produces no node and no warning.
                if(entry.getKey() == null || CollectionUtils.isEmpty(entry.getValue()) || qtLineDetailMap.get(entry.getKey()) == null){
                    continue;
                }

                doCarryOverAttItem(quotaDataNodeList,context,entry.getValue(),qtLineDetailMap.get(entry.getKey()));
            }

        }

        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * Keeps a node only if it is an effective leaf of the requested type with a non-zero value.
     * For example, a leaf of type AVAILABLE with value 0 is rejected because of the zero check.
     */
    private boolean needCarryDownAttItem(QuotaAttItemValueStd dataNode, QuotaAttItemType quotaAttItemType){
        if(dataNode == null){return false;}
        if(dataNode.getAttItemInstance() == null){return false;}
        if(dataNode.getAttItemInstance().getStatus() != QuotaAttItemStatus.EFFECT){return false;}

        boolean avLeadNode = dataNode.isLeaf() && dataNode.getAttItemInstance().getQuotaAttItemType() == quotaAttItemType;
        boolean timeValueNoZero = BigDecimal.ZERO.compareTo(dataNode.getAttItemInstance().getItemValue()) != 0;
        // items vested to the business area are not carried over
        String vestType = dataNode.getAttItemInstance().getVestType();
        boolean noBusinessOver = !VestTypeEnum.BUSINESS_AREA.getCode().equals(vestType);

        return avLeadNode && timeValueNoZero && noBusinessOver;
    }

    /**
     * The first item of the group supplies the matched rule, the carry-down version date and the
     * template for the output node. Because of the filter order, that item is an available item
     * whenever the group has one.
     */
    private void doCarryOverAttItem(List<QuotaDataNode> quotaDataNodeList, QuotaContextStd context, List<QuotaAttItemValueStd> stds,QTLineDetail qtLineDetail) {
        QuotaAttItemValueStd std = stds.get(0);
        QTCalRule qtCalRule = (QTCalRule) std.getMatchedRule();
        if(qtCalRule == null || qtCalRule.getCarryDown() == null){
            throw new KDBizException(ResManager.loadKDString("\u6ca1\u6709\u914d\u7f6e\u7ed3\u8f6c\u89c4\u5219\u3002","QTCarryOverEvaluator_0","wtc-wtes-business",new Object[0]));
        }

        // The carry-down version is the one in force on the first item's original end day, not on
        // the depart date.
        QTCarryDown carryDown = qtCalRule.getCarryDown().getVersionByDate(std.getAttItemInstance().getOrgEndDay());
        if(carryDown == null){
            LOG.warn("QTDepartCarryOverEvaluator not found carryDown version");
            throw new KDBizException(ResManager.loadKDString("\u6ca1\u6709\u914d\u7f6e\u7ed3\u8f6c\u89c4\u5219\u3002","QTCarryOverEvaluator_0","wtc-wtes-business",new Object[0]));
        }

        // Without a depart carry-down or a vest day method, the group is skipped without changing
        // the line detail.
        if(carryDown.getDepartCarryDown() == null || StringUtils.isEmpty(carryDown.getDepartCarryDown().getVestDayMethod())){
            LOG.info("QTDepartCarryOverEvaluator info not found ");
            return;
        }

        BigDecimal departValue = BigDecimal.ZERO;

        // Sums the group with overdrawn values negated. For example, available 5, carried-down 2
        // and overdrawn 3 give 5 + 2 - 3 = 4.
        for(QuotaAttItemValueStd quotaAttItemValueStd : stds){
            QuotaAttItemInstance parentAttItemInstance = quotaAttItemValueStd.getAttItemInstance();
            BigDecimal value = parentAttItemInstance.getItemValue();
            // overdrawn values reduce the carried-over amount
            if(QuotaAttItemType.OVERDRAWN == parentAttItemInstance.getQuotaAttItemType()){
                value = value.negate();
            }
            QuotaAttItemValue subStds = quotaAttItemValueStd.unwrapAndCopy();
            subStds.getAttItemInstance().setItemValue(BigDecimal.ZERO);
            subStds.setParentDataNodes(Collections.singletonList(quotaAttItemValueStd));
            subStds.getEvaluationRule().clear();
            subStds.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));
            subStds.setMatchedRule(std.getMatchedRule());

            // Zeroes the line detail field that matches each item's type, because the amount now
            // moves into the depart value.
            if(QuotaAttItemType.OVERDRAWN == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setUseOdValue(BigDecimal.ZERO);
            }else if(QuotaAttItemType.AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setUsableValue(BigDecimal.ZERO);
            }else if(QuotaAttItemType.CARRYDOWN_DURATION == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setCarryDownedValue(BigDecimal.ZERO);
            }

            departValue = departValue.add(value);
        }

        // ATT_ITEM_SPEC must be present among the init params; the depart item's spec is resolved
        // for the chain date.
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(carryDown.getDepartCarryDown().getDepartAttItem(), context.getChainDate());

        // node holding the carried-over depart value
        QuotaAttItemValue departStd = std.unwrapAndCopy();
        departStd.getAttItemInstance().setItemValue(departValue);
        departStd.getAttItemInstance().setAttItemSpec(itemSpec);
        departStd.getAttItemInstance().setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
        departStd.getAttItemInstance().setQuotaAttItemType(QuotaAttItemType.QUIT_DEPART);
        departStd.setMatchedRule(std.getMatchedRule());
        departStd.getEvaluationRule().clear();
        departStd.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));

        // A null vest day can only come from the depart date, and doEvaluate has already ruled
        // that out for the same context.
        Date day = getVestDay(carryDown, context);
        if(day == null){
            throw new KDBizException(ResManager.loadKDString("\u79bb\u804c\u7ed3\u8f6c\u7684\u5f52\u5c5e\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a\u3002","QTDepartCarryOverEvaluator_0","wtc-wtes-business",new Object[0]));
        }

        departStd.getAttItemInstance().setVestDay(day);
        departStd.getAttItemInstance().setVestType(VestTypeEnum.DEPART.getCode());

        // carryDownedValue was zeroed above for carried-down items and is now overwritten with the
        // depart value. In the example above it ends at 4, while usable and overdrawn values stay
        // 0.
        qtLineDetail.setDepartValue(departValue);
        qtLineDetail.setVestType(VestTypeEnum.DEPART.getCode());
        qtLineDetail.setCarryDownedValue(departValue);

        quotaDataNodeList.add(departStd);
    }

    // reads the quota line details of the current file, quota type and period from the line scope
    private List<QTLineDetail> getLineDetail(QuotaContextStd context){
        context.getChainDate();
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);

        // Both values come from the context's cycle result, so this method needs getCircleRestVo
        // to be non-null.
        Long periodcircleId = context.getCircleRestVo().getCycSetId();
        int perNum = context.getCircleRestVo().getIndex();

        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(), periodcircleId, perNum);
        return (List<QTLineDetail>)context.getVariable(key, VScope.LINE);
    }

    // vest day is the depart date, optionally shifted by the configured delay
    private Date getVestDay(QTCarryDown carryDown, QuotaContextStd context){
        Date vestDay = QuotaContextUtil.getDepartDate(context);
        QTDepartCarryDown departCarryDown = carryDown.getDepartCarryDown();

        String vestDayMethod = departCarryDown.getVestDayMethod();
        if(QTDepartVestDayEnum.QT_END_EMPLOYMENT.type.equals(vestDayMethod) && vestDay != null && departCarryDown.getDPDelay() && vestDay != null){
            // With a natural-day unit, a depart date of the 10th and a delay of 3 gives the 13th.
            // Any other unit shifts the date through WTCDateUtils.add with the same delay.
            if(QTFloatUnitEnum.NATURAL_DAY == departCarryDown.getVestDayFloatUnit()){
                vestDay = WTCDateUtils.addDays(vestDay,departCarryDown.getDepartCDDelay());
            }else {
                vestDay = WTCDateUtils.add(vestDay, Calendar.MONTH,departCarryDown.getDepartCDDelay());
            }
        }
        return vestDay;
    }

}
