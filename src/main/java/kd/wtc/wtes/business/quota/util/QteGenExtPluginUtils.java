/*
 * After a quota generation step, collects the quota details that the evaluated attendance item
 * values point to and passes them to the extension plugins in one event. Each value's instance
 * yields the key under which the pipeline line stored that period's details. The builder converts
 * each matched detail, together with the instance's change start date, into the plugin-facing
 * detail. Plugins are invoked only when at least one detail matched.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import kd.sdk.wtc.wtes.business.qte.executor.AfterQteGenEvaluateEvent;
import kd.sdk.wtc.wtes.business.qte.executor.QteGenExtPlugin;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 定额生成的扩展插件: 生成步骤结束后, 把产出的明细转成插件可见的额度明细交给插件
 */
public final class QteGenExtPluginUtils {

    private QteGenExtPluginUtils() {
    }

    /**
     * 按各项目值的明细id, 在本条流水线登记的期间明细中找到明细, 用builder连同变动开始日转成额度明细,
     * 有明细时通知生成插件
     */
    @SuppressWarnings("unchecked")
    public static void afterDoEvalua(QuotaContextStd context, List<QuotaAttItemValue> attItemValues, String genType,
                                     BiFunction<QTLineDetail, Date, QuotaDetail> builder) {
        List<QuotaDetail> quotaDetails = new ArrayList<>(attItemValues.size());
        for (QuotaAttItemValue attItemValue : attItemValues) {
            QuotaAttItemInstance instance = attItemValue.getAttItemInstance();
            // A value whose instance lacks the file bo id or the quota type id is skipped before
            // any key is built.
            if (instance.getAttFileBoId() == null || instance.getQttypeId() == null) {
                continue;
            }
            // The key is made from file, quota type, period circle and period number, and is the
            // name of the line-scope variable that holds this period's details.
            String key = DetailLogicKey.getIndexKey(instance.getAttFileBoId(), instance.getQttypeId(),
                    instance.getPeriodcircleId(), instance.getPeriodNum());
            List<QTLineDetail> lineDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
            // No details stored under the key means this value contributes nothing.
            if (lineDetails == null) {
                continue;
            }
            // At most one detail is added per item value: the first one whose bid matches the
            // instance's detail id. An instance without a detail id adds nothing.
            lineDetails.stream().filter(detail -> instance.getQtDetailId() != null && detail.getBid() == instance.getQtDetailId())
                    .findFirst()
                    .ifPresent(detail -> quotaDetails.add(builder.apply(detail, instance.getChangeSatrt())));
        }
        // Returning here means no plugin proxy is created when nothing matched.
        if (quotaDetails.isEmpty()) {
            return;
        }
        WTCPluginProxy<QteGenExtPlugin> extProxy = WTCPluginProxyFactory.create(QteGenExtPlugin.class,
                "kd.sdk.wtc.wtes.business.qte.executor.QteGenExtPlugin");
        AfterQteGenEvaluateEvent event = new AfterQteGenEvaluateEvent(genType, context.getAttPersonId(),
                context.getQuotaTypeId(), context.getChainDate(), quotaDetails);
        // Every plugin reached through invokeReplace receives the same event, which carries the
        // generation type, person, quota type, chain date and the full list of matched details.
        extProxy.invokeReplace(plugin -> plugin.afterGenEvaluate(event));
    }
}
