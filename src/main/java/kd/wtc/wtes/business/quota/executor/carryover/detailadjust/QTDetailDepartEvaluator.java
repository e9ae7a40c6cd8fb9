/*
 * Recomputes enjoyment quota values for a departure handover. doEvaluate takes every enjoyment
 * leaf node and calls doDpConvert for each one. Two maps are shared across the loop, so the
 * conversion result for a calculation rule is fetched from QTDepartUtils only while that rule's
 * key is absent. doDpConvert finds the item's cached line detail and continues only when that
 * detail is flagged for handover conversion. It then multiplies the value by the rule's factor,
 * stores it as the detail's own value and builds a new node through buildItem. Items without a
 * matching detail, without the flag or without a usable factor produce no node.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTDepartUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDetailDepartEvaluator implements QuotaEvaluatorStd {
    /**
     * Prefix for keys in the shared conversion maps; a full key is this prefix followed by the
     * calculation rule id.
     */
    private static final String OUT_PRE_KEY = "out_";
    private static final Log LOG = LogFactory.getLog(QTDetailDepartEvaluator.class);
    /**
     * 离职交接
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        if (WTCCollections.isEmpty(dataNodes)) {
            LOG.warn("QTDetailDepartEvaluator not found dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                    "QTDetailDepartEvaluator not found dataNodes"));
        }
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        // Items are not filtered by source here, so any enjoyment leaf is a candidate.
        List<QuotaAttItemValueStd> enjoyAttStds = quotaAttStds.stream()
                .filter(dt -> dt.isLeaf())
                .filter(dt -> QuotaAttItemType.DURATION_ENJOYMENT == dt.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());

        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        // Both maps last for one doEvaluate call and are shared by all items. convertMap holds the
        // factor for each rule key, and isConvertMap holds whether conversion applies for that
        // rule.
        Map<String, BigDecimal> convertMap = new HashMap<>();
        Map<String, Boolean> isConvertMap = new HashMap<>();
        for (QuotaAttItemValueStd enjoyAttStd : enjoyAttStds) {
            //离职交接  对部分额度进行过程调整
            doDpConvert(enjoyAttStd, quotaDataNodeList, context, convertMap, isConvertMap);
        }
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    private void doDpConvert(QuotaAttItemValueStd enjoyAttStd, List<QuotaDataNode> quotaDataNodeList, QuotaContextStd context, Map<String, BigDecimal> convertMap, Map<String, Boolean> isConvertMap) {
        QTCalRule qtCalRule = (QTCalRule) enjoyAttStd.getMatchedRule();
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        // An item without a matched calculation rule does not get skipped: it stops the whole
        // evaluation with a business exception.
        if (qtCalRule == null) {
            throw new KDBizException(ResManager.loadKDString("没有规则。", "QTOnAndOffDutyEvaluator_1", "wtc-wtes-business", new Object[0]));
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), enjoyAttStd.getAttItemInstance().getQttypeId(), enjoyAttStd.getAttItemInstance().getPeriodcircleId(), enjoyAttStd.getAttItemInstance().getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        // The line detail is matched by its bid against the item's detail id; if none matches, the
        // item is skipped with a warning.
        QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == attItemInstance.getQtDetailId()).findFirst().orElse(null);
        if (qtLineDetail == null) {
            LOG.warn("QTDetailDepartEvaluator qtLineDetail not found {}", attItemInstance.getQtDetailId());
            return;
        }
        //是否离职交接  否：过程调整,转换不影响
        if (!qtLineDetail.isDpConvert()) {
            return;
        }
        AttendPersonData attendPersonData = (AttendPersonData) context.getInitParam("ATT_PERINFO");
        // The person record is chosen for the context's person id and chain date, then passed to
        // the factor lookup.
        AttendPersonModel attendPersonModel = attendPersonData.getByBidAndDate(context.getAttPersonId(), context.getChainDate());
        //初始化原始值
        BigDecimal itemValue = attItemInstance.getItemValue();
        QTTurnOverConvert qtTurnOverConvet = qtCalRule.getTurnOverConversion();
        String outKey = OUT_PRE_KEY + qtCalRule.getId();
        // The lookup runs only when this rule's key is not yet in isConvertMap, so items that
        // share a rule reuse the stored result.
        if (!isConvertMap.containsKey(outKey)) {
            QTDepartUtils.getQTThurnOverConvert(attendPersonModel, qtCalRule, context, qtTurnOverConvet, convertMap, isConvertMap);
        }
        BigDecimal thurnFactor = convertMap.get(outKey);
        // Conversion happens only when this rule's flag is true and a factor exists. Otherwise the
        // item gets no new node and its line detail keeps its value. Example: a value of 10 with
        // factor 0.5 becomes 5.
        if (isConvertMap.get(outKey) && thurnFactor != null) {
            //离职折算
            itemValue = itemValue.multiply(thurnFactor);
            //对安全系数进行值转换计算
            if (qtTurnOverConvet.getSafActor().compareTo(BigDecimal.ZERO) > 0 && QTConvertMethodEnum.CONVERT_LEAVE_DAY != qtTurnOverConvet.getConvertMethod()) {
                itemValue = itemValue.multiply(qtTurnOverConvet.getSafActor());
            }
            //对离职交接的天数进行给予
            qtLineDetail.setOwnValue(itemValue);
            //构造后节点
            buildItem(enjoyAttStd, itemValue, quotaDataNodeList, qtTurnOverConvet.getId());
        }
    }


    /**
     * 构造后节点
     */
    private void buildItem(QuotaAttItemValueStd enjoyAttStd, BigDecimal value, List<QuotaDataNode> quotaDataNodeList, Long evaluationRuleId) {
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        // Rebuilds the instance with every attribute of the source except the item value, which is
        // replaced by the converted one.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(), attItemInstance.getAttItemSpec(), value, attItemInstance.getUntil(), attItemInstance.getQuotaAttItemType(), attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(), attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(), attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(), attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        quotaAttItemInstance.setStatus(attItemInstance.getStatus());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // The original item becomes the parent of the new node, and its matched calculation rule
        // is carried over.
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).appendParentDataNode(enjoyAttStd).matchedRule(enjoyAttStd.getMatchedRule()).build();
        // Only one rule reference is recorded: the turnover conversion id, with the type name
        // wtp_qtturnoverconver.
        attItemValue.setEvaluationRule(EvaluationRuleModel.of(evaluationRuleId, "wtp_qtturnoverconver"));
        quotaDataNodeList.add(attItemValue);
    }
}
