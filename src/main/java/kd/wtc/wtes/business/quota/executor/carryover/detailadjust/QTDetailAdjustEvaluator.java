/*
 * Applies recorded manual adjustments to the enjoyment quota items of one attendance file.
 * doEvaluate first selects two kinds of leaf nodes: enjoyment leaves whose source is
 * current-period generation, manual grant or BO_SETTLEMENT, and standard leaves.
 * QuotaDetailAdjustUtils then groups the file's adjustment records into a map keyed by line-detail
 * id. For each selected item, doAdjustDetail folds its matched records onto the item value in
 * creation order and writes the result back to the line details cached in the context under LINE
 * scope. buildItem then emits a new node whose parent is the original item. If there are no nodes,
 * no qualifying enjoyment leaves, no records or no matches, the method returns an exclusion result
 * carrying a warning instead.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTMdfyMethodEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailAdjustUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds no state besides the logger; all working data is passed between methods as arguments or
 * read from the context.
 */
public class QTDetailAdjustEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTDetailAdjustEvaluator.class);
    /**
     * 额度过程调整
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates over every data node the context holds.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        if (WTCCollections.isEmpty(dataNodes)) {
            LOG.warn("QTDetailAdjustEvaluator not found dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    "QTDetailAdjustEvaluator not found dataNodes"));
        }
        // Every node must be a QuotaAttItemValueStd; any other node type makes this cast throw
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        //享用类叶子项 来源为本期生成、手工发放或结转
        List<QuotaAttItemValueStd> enjoyAttStds = quotaAttStds.stream().filter(dt -> isEnjoy(dt)).collect(Collectors.toList());
        //标准类叶子项
        List<QuotaAttItemValueStd> starAttStds = quotaAttStds.stream().filter(dt -> QuotaAttItemType.STANDARD == dt.getAttItemInstance().getQuotaAttItemType() && dt.isLeaf()).collect(Collectors.toList());

        // Only enjoyment leaves receive adjusted values; the standard leaves are only handed to
        // the matching step below.
        if (WTCCollections.isEmpty(enjoyAttStds)) {
            LOG.warn("QTDetailAdjustEvaluator not found enjoy dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    "QTDetailAdjustEvaluator not found enjoy dataNodes"));
        }

        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The cache key combines the file bid, the quota type, and the cycle set and index of the
        // context's current cycle. The line details stored under it are given to the matching
        // step.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(), context.getCircleRestVo().getCycSetId(), context.getCircleRestVo().getIndex());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key,VScope.LINE);
        QTDetailAdjustTable qtDetailAdjustTable = context.getInitParamMust("QT_DETAIL_ADJUST", QTDetailAdjustTable.class);
        List<QTDetailAdjust> qtDetailAdjusts = qtDetailAdjustTable.getQtDetailAdjustByBid(attFileModel.getBid());
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            LOG.warn("QTDetailAdjustEvaluator not found QTDetailAdjust");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    "QTDetailAdjustEvaluator not found enjoy QTDetailAdjust"));
        }
        // matchQtDetailAdjust fills this map. Its keys are the line-detail ids that doAdjustDetail
        // later reads from each item's instance.
        Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts = new HashMap<>();

        QuotaDetailAdjustUtils.matchQtDetailAdjust(matchQTDetailAdjusts, qtDetailAdjusts, enjoyAttStds, starAttStds, qtDetails);
        if (WTCCollections.isEmpty(matchQTDetailAdjusts)) {
            LOG.warn("QTDetailAdjustEvaluator not found QTDetailAdjust");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    "QTDetailAdjustEvaluator not found enjoy QTDetailAdjust"));
        }

        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        for (QuotaAttItemValueStd enjoyAttStd : enjoyAttStds) {
            //对额度进行调整
            doAdjustDetail(matchQTDetailAdjusts, quotaDataNodeList, enjoyAttStd, context);
        }
        // Only items with at least one matched record add a node, so this list can be shorter than
        // enjoyAttStds.
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * 多次调整,对值进行调整
     */
    private void doAdjustDetail(Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts, List<QuotaDataNode> quotaDataNodeList,
                                QuotaAttItemValueStd enjoyAttStd, QuotaContextStd context) {
        // An item with no matched records is skipped: it keeps its value, gets no node and nothing
        // is written back for it.
        Long qtLineDetailId = enjoyAttStd.getAttItemInstance().getQtDetailId();
        List<QTDetailAdjust> qtDetailAdjusts = matchQTDetailAdjusts.get(qtLineDetailId);
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            return;
        }
        // Sorting by creation time applies the records in the order they were created, and each
        // step starts from the result of the step before.
        qtDetailAdjusts = qtDetailAdjusts.stream().sorted(Comparator.comparing(QTDetailAdjust::getCreateTime)).collect(Collectors.toList());
        //初始化原始值
        BigDecimal value = enjoyAttStd.getAttItemInstance().getItemValue();
        // Example: a starting value of 10 with an add of 3 and then a reduce of 5 goes 10 to 13 to
        // 8.
        for (QTDetailAdjust qtDetailAdjust : qtDetailAdjusts) {
            BigDecimal beforeValue = value;
            BigDecimal afterValue = BigDecimal.ZERO;
            BigDecimal mdfyValue = qtDetailAdjust.getMdfyValue();
            if (QTMdfyMethodEnum.MDFY_METHOD_ADD.type.equals(qtDetailAdjust.getMdfyMethod())) {
                afterValue = value.add(mdfyValue);
            } else if (QTMdfyMethodEnum.MDFY_METHOD_REDUCE.type.equals(qtDetailAdjust.getMdfyMethod())) {
                afterValue = value.subtract(mdfyValue);
            }
            value = afterValue;
        }

        // The ids of all applied records are collected so the new node can reference each of them.
        Set<Long> evaluationRuleIds = qtDetailAdjusts.stream().map(QTDetailAdjust::getId).collect(Collectors.toSet());
        buildItem(enjoyAttStd, value, quotaDataNodeList, evaluationRuleIds);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // This key is built from the item's own quota type, period cycle and period number rather
        // than from the context's current cycle.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), enjoyAttStd.getAttItemInstance().getQttypeId(), enjoyAttStd.getAttItemInstance().getPeriodcircleId(), enjoyAttStd.getAttItemInstance().getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key,VScope.LINE);
        // The final value becomes the own value of the cached line detail that has this item's id,
        // so later steps reading the same LINE-scope list see the adjusted figure.
        for (QTLineDetail qt : qtDetails) {
            if (qt.getBid() == enjoyAttStd.getAttItemInstance().getQtDetailId()) {
                qt.setOwnValue(value);
            }
        }
    }

    /**
     * Returns true only for an enjoyment leaf whose source is one of three detail types:
     * current-period generation, manual grant or BO_SETTLEMENT.
     */
    private boolean isEnjoy(QuotaAttItemValueStd dt) {
        boolean enjoyItem = QuotaAttItemType.DURATION_ENJOYMENT == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource() || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource() || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    /**
     * 构造后节点
     */
    private void buildItem(QuotaAttItemValueStd enjoyAttStd, BigDecimal value, List<QuotaDataNode> quotaDataNodeList, Set<Long> evaluationRuleIds) {
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        // Copies every attribute of the source instance except the item value, which is replaced
        // by the adjusted one. The source instance itself is not modified here.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemInstance.getAttItemSpec(), value, attItemInstance.getUntil(), attItemInstance.getQuotaAttItemType(), attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(), attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(), attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(), attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        quotaAttItemInstance.setStatus(attItemInstance.getStatus());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // The original item becomes the parent of the new node, and the new node carries over the
        // same matched rule.
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).appendParentDataNode(enjoyAttStd).matchedRule(enjoyAttStd.getMatchedRule()).build();
        //记录匹配的过程调整
        for (Long id : evaluationRuleIds) {
            // Each applied record is attached with the type name wtte_quotadetailmdfy. With
            // several records, setEvaluationRule is called once per id.
            attItemValue.setEvaluationRule(EvaluationRuleModel.of(id, "wtte_quotadetailmdfy"));
        }
        quotaDataNodeList.add(attItemValue);
    }


}
