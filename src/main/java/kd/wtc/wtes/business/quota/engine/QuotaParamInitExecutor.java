/*
 * Runs one parameter initializer as a Callable and returns its category paired with the result, so
 * callers can match results to categories. Inside a trace span named after the category, it calls
 * the initializer. If the loaded data is Extendable, extension plugins receive an after-init event
 * carrying that data. A QuotaParamInitException becomes an exclusion result with a warning message
 * instead of propagating, while other exceptions propagate. The finally block records the result,
 * or a fallback text, in the span and logs the elapsed time.
 */
package kd.wtc.wtes.business.quota.engine;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.sdk.wtc.wtbs.common.model.Extendable;
import kd.sdk.wtc.wtes.business.qte.QteRequest;
import kd.sdk.wtc.wtes.business.qte.init.AfterQteParamInitEvent;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitRequest;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitException;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.common.enums.InitVariableEnum;

class QuotaParamInitExecutor implements Callable<Tuple<String, QuotaInitParamResult>> {
    private final QuotaParamInitializer initializer;
    private final QuotaInitParamRequest initRequest;
    private static final Log log = WTCLogFactory.getLog(QuotaParamInitExecutor.class);

    public QuotaParamInitExecutor(QuotaParamInitializer initializer, QuotaInitParamRequest initRequest) {
        this.initializer = initializer;
        this.initRequest = initRequest;
    }

    @Override
    public Tuple<String, QuotaInitParamResult> call() {
        // A new plugin proxy is created on every call.
        WTCPluginProxy<QteParamInitExtPlugin> extProxy = WTCPluginProxyFactory.create(
                QteParamInitExtPlugin.class, "kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin");

        try (Span initSpan = TaskTracer.newSpan(InitVariableEnum.getNamefromCode(this.initializer.category()))) {
            initSpan.info(CalcReportConstants.PARAM_CODE, initializer::category);
            Date start = new Date();
            QuotaInitParamResult initResult = null;
            try {
                initResult = initializer.init(initRequest);
                // 如果有 数据初始化(加载)后 的事件
                if (initResult.getInitData() instanceof Extendable) {
                    afterInit(extProxy, initRequest, (Extendable) initResult.getInitData(), initializer.category());
                }
                return new Tuple<>(initializer.category(), initResult);
            } catch (QuotaParamInitException e) {
                // The category is still returned, so the failure is tied to its initializer rather
                // than lost.
                return new Tuple<>(initializer.category(), QuotaInitParamResult.exclusion(
                        new QuotaMessageStd(QuotaMsgLevel.WARNING, e.getMessage())));
            } finally {
                // Copied into an effectively final local for the lambda; it stays null when the
                // initializer threw.
                QuotaInitParamResult finalInitResult = initResult;
                initSpan.debug(CalcReportConstants.INIT_RESULT, () ->
                        (null != finalInitResult ? JSON.toJSONString(finalInitResult.getInitData()) :
                                ResManager.loadKDString("初始化异常返回结果为空", "QuotaParamInitExecutor_0", "wtc-wtes-business", new Object[0])));
                // Measured from just before the initializer call, so it includes the plugin event
                // time.
                long elapsed = System.currentTimeMillis() - start.getTime();
                log.debug("#Quota# [Initializer {}] [Tag {}] [Elapsed {}] #Quota#",
                        initializer.getClass().getName(), initializer.category(), elapsed);
            }
        }
    }

    /**
     * 初始化参数后的事件处理
     */
    private void afterInit(final WTCPluginProxy<QteParamInitExtPlugin> extProxy,
                           final QuotaInitParamRequest initRequest, final Extendable currentInitData,
                           final String category) {
        // Builds the plugin-facing request from the same person ids, date range and request as the
        // initializer received.
        final QteParamInitRequest initParamReq = new QteParamInitRequest(initRequest.getAttPersonIds(),
                initRequest.getStartDate(), initRequest.getEndDate(), (QteRequest) initRequest.getRequest());
        final AfterQteParamInitEvent extParam = new AfterQteParamInitEvent(category, currentInitData, initParamReq,
                Collections.unmodifiableMap(initRequest.getInitParams()));
        extProxy.invokeReplace(plugin -> plugin.afterParamInit(extParam));
    }
}
