/*
 * Makes the generated quota usable: each standard leaf of the chain gets an available child node
 * (the usable attendance item of its generation row) with the own value of its line detail (the
 * standard value as adjusted or converted by the steps before; the standard value when the line
 * holds no detail) and the use period of the rule, and its line detail takes the usable value and
 * use dates. The deduction and carry-over steps work on these available nodes.
 */
package kd.wtc.wtes.business.quota.executor.usable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.util.QTUseDateGenUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTUsableDurationEvaluator implements QuotaEvaluatorStd {

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    @SuppressWarnings("unchecked")
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Spec data loaded under ATT_ITEM_SPEC; the usable item is resolved in it by bid and chain
        // date.
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        long attFileBoId = QuotaContextUtil.getAttFileModle(context).getBid();
        List<QuotaAttItemValue> values = new ArrayList<>(4);
        // A null node list counts as empty and yields a success with no values.
        for (QuotaDataNodeStd node : dataNodes == null ? new ArrayList<QuotaDataNodeStd>(0) : dataNodes) {
            QuotaAttItemValueStd standard = (QuotaAttItemValueStd) node;
            QuotaAttItemInstance instance = standard.getAttItemInstance();
            // Non-leaf nodes and values of any type other than STANDARD, such as AVAILABLE ones,
            // are skipped, so an available value passed back in would not spawn another.
            if (!standard.isLeaf() || instance.getQuotaAttItemType() != QuotaAttItemType.STANDARD) {
                continue;
            }
            QTCalRule qtCalRule = (QTCalRule) standard.getMatchedRule();
            // The generation config version is taken at the instance's org end day, while the
            // usable spec below is taken at the chain date; the two can fall on different
            // versions.
            QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(instance.getOrgEndDay());
            // The generation row matching the instance's detail id names the usable item bid.
            AttItemSpec usableSpec = attItemSpecData.getByBidAndDate(genConfig.getQtGenCfEntryByDetail(instance.getQtDetailId()).getUsableAttItem(),
                    context.getChainDate());
            Map<String, Date> useDate = QTUseDateGenUtils.getUseDate(instance.getGenStartDate(), instance.getGenEndDate(), context, qtCalRule);
            QuotaAttItemValue available = standard.unwrapAndCopy();
            QuotaAttItemInstance availableInstance = available.getAttItemInstance();
            availableInstance.setAttItemSpec(usableSpec);
            // The unit follows the usable spec, so the available value carries the usable item's
            // unit even if the standard one had another.
            availableInstance.setUntil(AttitemUnitEnum.of(usableSpec.getUnit()));
            availableInstance.setQuotaAttItemType(QuotaAttItemType.AVAILABLE);
            // Read by the keys startDate and endDate of the map QTUseDateGenUtils builds; a
            // missing key leaves the date null.
            availableInstance.setUseStartDate(useDate.get("startDate"));
            availableInstance.setUseEndDate(useDate.get("endDate"));
            // The standard node is the only parent, linking the available value back to the value
            // it came from.
            available.setParentDataNodes(Collections.singletonList(standard));
            values.add(available);
            // Line details are looked up in line scope by file bo, quota type, period circle and
            // period number; with no list or no matching bid, the item value stays as copied and
            // no detail changes.
            List<QTLineDetail> details = (List<QTLineDetail>) context.getVariable(DetailLogicKey.getIndexKey(attFileBoId,
                    instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum()), VScope.LINE);
            for (QTLineDetail detail : details == null ? new ArrayList<QTLineDetail>(0) : details) {
                // Every detail with a matching bid is updated; if two match with own values 5 and
                // 8, in that order, the item value ends as 8.
                if (detail.getBid() == instance.getQtDetailId()) {
                    availableInstance.setItemValue(detail.getOwnValue());
                    detail.setUsableValue(detail.getOwnValue());
                    detail.setUseStartDate(availableInstance.getUseStartDate());
                    detail.setUseEndDate(availableInstance.getUseEndDate());
                }
            }
        }
        // Always a success; skipped nodes produce nothing, so an empty list is a normal result.
        return QuotaDataResultStd.success(values);
    }
}
