/*
 * Calculates attendance subjects one after another on the calling thread, with one TieLine per
 * subject traced as a child span under the root span that run opens. Parameter initializers are
 * submitted together to a shared executor, and their results are merged into a map keyed by each
 * tuple's key. The futures are kept in a field so terminateRunningInitializer can cancel them.
 * After every line has run, the last data package is stored and the method waits for storage to
 * finish.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 串行计算引擎：按考勤人员逐条执行计算流水线
 *
 */
public class TieEngineSerialized<T extends ITieDataNode<T>> extends AbstractTieEngine<T> {
    /**
     * Volatile, so a thread calling terminateRunningLines sees the line most recently assigned by
     * doRun.
     */
    private volatile TieLine<T> currentLine;
    /**
     * Null until loadInitParams assigns it; terminateRunningInitializer's emptiness check covers
     * that case.
     */
    private List<Future<Tuple<String, InitParamResult>>> initFutures;
    static final String DEFAULT_INIT_POOL_NAME = "TiInitPool";

    /**
     * invokeAll blocks until every initializer has finished, so the loop then reads completed
     * futures. Interruption is checked before each get, and the first failure cancels all futures
     * and is rethrown as a TieException with PARAM_INIT_ERR carrying the underlying cause. Results
     * without params are skipped, and messages go to the exporter's alarm. If two initializers
     * return the same key, the later one in list order overwrites the earlier.
     */
    @Override
    protected Map<String, Object> loadInitParams(List<TieParamInitializer> initialises, InitParamRequest initRequest) throws InterruptedException, TieException {
        RequestContext.get();
        List<Callable<Tuple<String, InitParamResult>>> tieParamInitExecutors = initialises.stream()
                .map(initializer ->
                        TaskTracer.wrap(new TieParamInitExecutor(initializer, initRequest)
                        )).collect(Collectors.toList());

        initFutures = INIT_EXECUTOR_SERVICE.invokeAll(tieParamInitExecutors);


        Map<String, Object> params = new HashMap<>();
        for (Future<Tuple<String, InitParamResult>> future : initFutures) {
            // 每取一次就check一次
            checkInterrupt();
            Tuple<String, InitParamResult> tuple;
            try {
                tuple = future.get();
            } catch (ExecutionException e) {
                log.warn("[TIE] init error ", e);
                terminateRunningInitializer();
                throw new TieException(e.getCause(), TieEngineErrorCodes.PARAM_INIT_ERR, e.getCause().getMessage());
            }
            if (tuple.getValue().hasParams()) {
                params.put(tuple.getKey(), tuple.getValue().getInitData());
            }
            if (tuple.getValue().hasMessage()) {
                exporter.alarm(tuple.getValue().getMessage());
            }
        }
        return params;
    }

    /**
     * Cancels every stored init future with interruption, and does nothing when the list is null
     * or empty.
     */
    @Override
    protected void terminateRunningInitializer() {
        if (WTCCollections.isNotEmpty(initFutures)) {
            for (Future<Tuple<String, InitParamResult>> initFuture : initFutures) {
                initFuture.cancel(true);
            }
        }
    }

    @Override
    public TaskDesc getTaskDesc(TieRequest request) {
        // Fixed task type "wtte_tie" with 0 in the fifth position; every other field comes from
        // the request.
        return new TaskDesc("wtte_tie", request.getVersion(), request.getTaskId(), request.getSubTaskId(), 0L, request.getShardingIndex(), request.getCreateUserId());
    }

    /**
     * Wraps the base run in a tracer and root span. The finally block records exceptionStr as an
     * error when it is non-empty, writes the dispatch time as yyyy-MM-dd HH:mm:ss, and records
     * success only when the engine state is SUCCESS. It then closes the root span before the
     * tracer closes.
     */
    @Override
    public void run() {
        TieRequest request = getTieRequest();
        TaskDesc taskDesc = getTaskDesc(request);
        try (TaskTracer taskTracer = TaskTracer.makeTracer(taskDesc)) {
            Span rootSpan = TaskTracer.newRootSpan();
            try {
                super.run();
            } finally {
                if(HRStringUtils.isNotEmpty(exceptionStr)){
                    // 任务终止错误
                    rootSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, exceptionStr);
                }
                // 任务下发时间
                rootSpan.info(CalcReportConstants.SUBTASK_DISPATCHED_TIME, request.getSubTaskDispatchedTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                // 计算结果
                rootSpan.info(CalcReportConstants.CALCULATE_RESULT, getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
                rootSpan.close();
            }
        }
    }

    /**
     * Interruption is checked at the start of each subject's span. Each line's report nodes are
     * added after it runs, whatever its outcome. Progress is reported as the total and the
     * completed count, so the third of ten subjects gives (10, 3).
     */
    @Override
    protected void doRun() throws TieException, InterruptedException {
        log.debug("TieEngineSerialized_run");
        List<AttSubject> attSubjects = getAttSubjects();
        int size = attSubjects.size();
        int finishLine = 0;
        for (AttSubject attSubject : attSubjects) {
            // 每个人一条计算流水线
            try (Span lineSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_PIPELINE + "["+ attSubject.getAttPersonId() +"]")) {
                lineSpan.info(CalcReportConstants.CALCULATE_DATE_RANGER, attSubject.getStartDate() + "," + attSubject.getEndDate());
                checkInterrupt();
                currentLine = makeLine(attSubject);
                currentLine.run();

                // 统计报告阶段
                addDataPackageReportNode(currentLine);

                // A line that is neither error nor success still counts toward finishLine but is
                // not passed to the exporter.
                if (currentLine.isError()) {
                    exporter.errorOneLine(attSubject);
                } else if (currentLine.isSuccess()) {
                    exporter.finishOneLine(attSubject);
                }
                finishLine++;

                reportProcess(size, finishLine);

                // 流水线计算结果及异常
                if (currentLine.isError()) {
                    lineSpan.error(CalcReportConstants.RESULT_FAILED_REMARK, currentLine.getExceptionStr());
                }
                lineSpan.info(CalcReportConstants.CALCULATE_RESULT, currentLine.getState() == TieState.SUCCESS ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);


            }

            log.debug("TieEngineSerialized_end");
        }
        // Reached only when the loop completes; if checkInterrupt or makeLine throws, the final
        // store and wait are skipped.
        storeLastDataPackage();
        log.debug("TieEngineSerialized_run orgId{}", RequestContext.get().getOrgId());

        waitStoreFinished();
    }

    /**
     * Reads the field once into a local, so the null check and terminate act on the same line even
     * if doRun reassigns the field meanwhile.
     */
    @Override
    protected void terminateRunningLines() {
        TieLine<T> currentLine = this.currentLine;
        if (currentLine != null) {
            currentLine.terminate();
        }

    }



}
