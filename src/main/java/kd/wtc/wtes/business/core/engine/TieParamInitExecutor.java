/*
 * Runs one parameter initializer as a Callable and returns its category paired with the result, so
 * callers can key results by category. A TieParamInitException becomes an exclusion result
 * carrying a WARNING message with the exception's text. Any other exception from init propagates
 * to whoever calls call. Each run sits inside a trace span named by the category and logs its
 * elapsed milliseconds.
 */
package kd.wtc.wtes.business.core.engine;

import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.std.TieMessageStd;

/**
 * 在线程池中执行一个参数初始化器, 返回(类别, 结果); 初始化器声明的失败变为带警告消息的排除结果
 */
class TieParamInitExecutor implements Callable<Tuple<String, InitParamResult>> {
    private static final Log log = TieLogFactory.getLog(TieParamInitExecutor.class);

    private final TieParamInitializer initializer;
    private final InitParamRequest initRequest;

    TieParamInitExecutor(TieParamInitializer initializer, InitParamRequest initRequest) {
        this.initializer = initializer;
        this.initRequest = initRequest;
    }

    @Override
    public Tuple<String, InitParamResult> call() {
        try (Span initSpan = TaskTracer.newSpan(initializer.category())) {
            // The category is passed as a method reference rather than as a computed string.
            initSpan.info(CalcReportConstants.PARAM_CODE, initializer::category);
            // The timer covers init only. The finally block logs it for a normal return, an
            // exclusion and a propagating exception alike.
            long start = System.currentTimeMillis();
            try {
                // category() is called again for the tuple key, so it must return the same value
                // as for the span name.
                return new Tuple<>(initializer.category(), initializer.init(initRequest));
            } catch (TieParamInitException e) {
                return new Tuple<>(initializer.category(),
                        InitParamResult.exclusion(new TieMessageStd(TieMsgLevel.WARNING, e.getMessage())));
            } finally {
                log.debug("[TIE] [Initializer {}] [Tag {}] [Elapsed {}]", initializer.getClass().getName(),
                        initializer.category(), System.currentTimeMillis() - start);
            }
        }
    }
}
