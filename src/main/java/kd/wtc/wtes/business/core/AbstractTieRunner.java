/*
 * Runs one calculation task on a thread, through a fixed order: beforeRun, the INIT state, init,
 * validate, the RUNNING state, beforeDoRun, doRun, doRunAfter, then the SUCCESS state, with
 * afterRun attempted last in every case. The state only moves forward, under a lock, and each
 * accepted change is passed to the subclass through stateChanged(old, new). terminate only marks
 * TERMINATING; checkInterrupt turns that mark into an exception at the next state checkpoint. Each
 * kind of exception is mapped to a final state, to the exceptionStr text and to an alarm. Helpers
 * wrap the pre-calculation data cleanup and the configured finish callbacks in tracing spans.
 */
package kd.wtc.wtes.business.core;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskDesc;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.engine.AbstractTieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * <h1>抽象工作计算Runner, 支持线程执行, 中断和监听状态</h1>
 */
public abstract class AbstractTieRunner implements TieStateful, TieTerminable, Runnable, TieAlarm {
    /**
     * 抛出异常和异常堆栈的最大长度
     */
    private static final int MAX_EXPORT_SIZE = 150;
    /**
     * The stack trace loop breaks only after the index goes past this value, so at most 22 frames
     * (indexes 0 to 21) are appended.
     */
    private static final int MAX_EXPORT_LINE = 20;

    /**
     * Volatile, so getState and checkInterrupt see the latest value without taking the lock; all
     * writes go through syncChange.
     */
    private volatile TieState state = TieState.NEW;

    /**
     * Guards the compare-and-replace in syncChange, so two threads can't both advance from the
     * same old state.
     */
    private final Object stateChangeMonitor = new Object();

    /**
     * 日志工具
     */
    protected final Log log = TieLogFactory.getLog(getClass());

    /**
     * Set by setReportExceptionStr to the prefix plus either a stack summary or the exception
     * message.
     */
    protected String exceptionStr;

    /**
     * When set before run starts, this context is copied onto the worker thread first, so that
     * later steps run with it.
     */
    private RequestContext requestContext;

    /**
     * 获取tietask
     */
    public abstract TieRequest getTieRequest();


    /**
     * 线程任务唯一id标识
     */
    public TaskDesc getTaskDesc(TieRequest tieRequest) {
        // The default gives no description; subclasses may override it.
        return null;
    }

    private void caughtException() {
        // Registered on the current thread before the lifecycle starts. run's catch blocks handle
        // only Exception types, so other throwables escape them and reach this handler, which
        // moves the state to ERROR.
        Thread.currentThread().setUncaughtExceptionHandler((t, throwable) -> {
            // 线程中出现异常, 将状态转换为ERROR
            log.warn("[TIE] InstanceId: %s, TieEngineTag: %s error", Instance.getInstanceId(), getRunnerTag(), throwable);
            try {
                // The change happens only if ERROR is after the current state; a failure inside
                // the subclass callback is only logged.
                stateChanged(TieState.ERROR);
            } catch (Exception e) {
                // 无能为力了
                log.warn("[TIE] InstanceId: %s, TieEngineTag: %s, state could not changed to error", Instance.getInstanceId(), getRunnerTag(), e);
            }
        });
    }

    private void logStep(final String step) {
        // Step markers are written only for engine subclasses.
        if (this instanceof AbstractTieEngine) {
            String version = "";
            // The tag is the request version followed by the subtask id, for example version "v1"
            // and subtask 7 give "v17"; with no version it starts empty.
            if (getTieRequest() != null && getTieRequest().getVersion() != null) {
                version = getTieRequest().getVersion();
            }
            if (getTieRequest() != null) {
                version += getTieRequest().getSubTaskId();
            }
            log.warn("engine.run, {} p{} {}", version, step, WTCDateUtils.date2Str(new Date(), "HH:mm:ss"));
        }
    }

    @Override
    public void run() {
        if (requestContext != null) {
            RequestContext.copyAndSet(requestContext);
        }
        caughtException();
        try {
            // init/beforeRun可能抛出异常，finally中确保afterRun会被执行，并且afterRun的异常不会影响正常的流程
            beforeRun();
            logStep("1");
            // Each checkpoint checks for an interrupt or a termination request before it advances
            // the state, so a terminate call made earlier stops the run here.
            checkAndSetState(TieState.INIT);
            logStep("2");
            init();
            logStep("3");
            validate();
            logStep("4");
            checkAndSetState(TieState.RUNNING);
            logStep("5");
            beforeDoRun();
            logStep("6");
            this.doRun();
            logStep("7");
            doRunAfter();
            logStep("8");
            // SUCCESS is reached only when every step above has returned normally.
            checkAndSetState(TieState.SUCCESS);
            logStep("9");
        } catch (TieInterruptingException e) {
            this.setReportExceptionStr(ResManager.loadKDString("系统主动检测到终止:", "AbstractTieRunner_0", "wtc-wtes-business", new Object[0]),e, true);
            this.stateChanged(TieState.TERMINATED);
        } catch (InterruptedException e) {
            this.setReportExceptionStr(ResManager.loadKDString("线程检查中断被终止:", "AbstractTieRunner_1", "wtc-wtes-business", new Object[0]),e, false);
            // A thread interrupt passes through TERMINATING first, so listeners can see both
            // changes when the ordering allows them.
            this.stateChanged(TieState.TERMINATING);
            this.stateChanged(TieState.TERMINATED);
        } catch (CancellationException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务检查中断被取消:", "AbstractTieRunner_2", "wtc-wtes-business", new Object[0]),e, false);
            this.stateChanged(TieState.TERMINATED);
        } catch (WtesBizException e) {
            // Both business exception types are handled the same way: the stack goes into
            // exceptionStr, and the alarm shows only the part of the message after the full-width
            // colon.
            this.setReportExceptionStr(ResManager.loadKDString("任务发生错误终止:", "AbstractTieRunner_3", "wtc-wtes-business", new Object[0]),e, true, true, false);
            this.stateChanged(TieState.ERROR);
        } catch (WtesException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务发生错误终止:", "AbstractTieRunner_3", "wtc-wtes-business", new Object[0]),e, true, true, false);
            this.stateChanged(TieState.ERROR);
        } catch (TieException e) {
            log.warn("AbstractTieRunner error:TieException",e);
            // The report is built from the cause and not from the wrapper. If the cause is null,
            // the stack text is empty, and the alarm (alarmException false) shows only the prefix.
            this.setReportExceptionStr(ResManager.loadKDString("任务异常，请联系系统管理员处理。", "AbstractTieRunner_5", "wtc-wtes-business", new Object[0]), e.getCause(),true, false, false);
            this.stateChanged(TieState.ERROR);
        } catch (KDException e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务异常，请联系系统管理员处理。", "AbstractTieRunner_5", "wtc-wtes-business", new Object[0]), e, true, false, false);
            this.stateChanged(TieState.ERROR);
        } catch (Exception e) {
            this.setReportExceptionStr(ResManager.loadKDString("任务异常，请联系系统管理员处理。", "AbstractTieRunner_5", "wtc-wtes-business", new Object[0]), e,true, false, false);
            this.stateChanged(TieState.ERROR);
        } finally {
            // afterRun is always attempted, and its Exceptions are only logged, so they can't
            // change the state that was already reached.
            try {
                logStep("10");
                afterRun();
                logStep("11");
            } catch (final Exception e) {
                log.warn("TieEngine after run error",e);
            }
        }
    }

    protected abstract void doRunAfter();

    private void checkAndSetState(TieState state) throws TieInterruptingException, InterruptedException {
        // The interrupt check comes before the state change, so a pending termination keeps the
        // runner from entering the next state.
        checkInterrupt();
        stateChanged(state);
    }

    protected void beforeRun() throws TieException, InterruptedException { }

    protected void init() throws TieException, InterruptedException { }

    /**
     * 执行业务规则前置动作(初始化指定规则计算的部分参数)
     */
    protected abstract void beforeDoRun();
    protected abstract void doRun() throws TieException, InterruptedException;

    protected void afterRun() {}

    protected void validate() throws WtesException {}

    @Override
    public void terminate() {
        // Termination is only a request: the running thread notices it at its next checkInterrupt
        // or checkpoint, and not before.
        stateChanged(TieState.TERMINATING);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TieState getState() {
        return state;
    }

    /**
     * 状态转换
     *
     * @param state 新的状态
     */
    private void stateChanged(TieState state) {
        final TieState oldState = syncChange(state);
        // syncChange returns null when the new state is not after the current one, so rejected
        // changes never reach the callback.
        if (oldState != null) {
            stateChanged(oldState, state);
        }
    }

    protected abstract String getRunnerTag();

    private TieState syncChange(final TieState state) {
        synchronized (stateChangeMonitor) {
            // Only a state that isAfter the current one replaces it, so the lifecycle can't move
            // backward.
            if (state.isAfter(this.state)) {
                TieState oldState = this.state;
                this.state = state;
                return oldState;
            }
            return null;
        }
    }

    /**
     * 状态转换回调函数
     *
     * @param oldState 之前的状态
     * @param newState 新的状态
     */
    protected abstract void stateChanged(TieState oldState, TieState newState);


    /**
     * 线程检查中断
     */
    protected final void checkInterrupt() throws TieInterruptingException, InterruptedException {
        // isInterrupted reads the flag without clearing it.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        // This is the state set by terminate.
        if (TieState.TERMINATING == state) {
            throw new TieInterruptingException();
        }
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * 获取堆栈信息
     */
    private String getStackTraceMessage(Throwable exception){
        if (exception == null){
            return "";
        }
        // The full exception is logged before it is cut down for the report.
        log.warn("AbstractTieRunner.run error message:", exception);
        StackTraceElement[] traceArray = exception.getStackTrace();
        StringBuilder sb=new StringBuilder();
        // The format is the message, then a colon, then the frames joined with no separator.
        sb.append(exception.getMessage());
        sb.append(':');
        if (null != traceArray) {
            for (int i = 0; i < traceArray.length; i++) {
                sb.append(traceArray[i]);
                if (i > MAX_EXPORT_LINE) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * 设置异常信息
     *
     * @param preMark 缀语前缀
     * @param exception 异常类
     * @param stackFlag 是否附带堆栈信息
     */
    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag) {
        // Used by the interrupt and cancel paths: the alarm becomes the prefix plus the first 150
        // characters of the message.
        setReportExceptionStr(preMark, exception, stackFlag, true, true);
    }

    private void setReportExceptionStr(String preMark, Throwable exception, boolean stackFlag, boolean alarmException, boolean preMarkException) {
        log.warn(preMark, exception);
        String exceptionRemark;
        if (stackFlag) {
            exceptionRemark = this.getStackTraceMessage(exception);
        } else {
            // Without the stack flag only the message is used, so the exception must not be null
            // on this path.
            exceptionRemark = null != exception.getMessage() ? exception.getMessage() : "";
        }
        this.exceptionStr = preMark + exceptionRemark;
        // With alarmException false the alarm shows only the prefix. With it true,
        // preMarkException chooses between the prefix plus the cut message and the message part
        // after the colon.
        if (alarmException) {
            if (preMarkException) {
                this.alarm(TieMsgLevel.ERROR, this.getAlarmMessage(preMark, exception));
            } else {
                this.alarm(TieMsgLevel.ERROR, this.getExceptSubMsesage(exception));
            }
        } else {
            this.alarm(TieMsgLevel.ERROR, preMark);
        }
    }

    private String getExceptSubMsesage(Throwable exception) {
        if (exception == null) {
            return null;
        }
        // The message is cut to 150 characters before it is split, so a colon past that point is
        // never seen.
        String errMsg = null != exception.getMessage() ? exception.getMessage().substring(0, Math.min(MAX_EXPORT_SIZE, exception.getMessage().length())) : "";
        if (!HRStringUtils.isEmpty(errMsg)) {
            // The split is on the full-width colon, and only the second part is returned; for
            // example "A：B：C" gives "B". With no such colon, the cut message is returned.
            String[] splite = errMsg.split("：");
            if (splite.length > 1) {
                return splite[1];
            }
        }
        return errMsg;
    }

    /**
     * 获取异常信息(截取前150个字符)
     *
     * @return 异常信息
     */
    private String getAlarmMessage(String preMark, Throwable exception) {
        // With no exception the alarm is just the prefix; otherwise it is the prefix plus the
        // first 150 characters of the message.
        if (exception == null) {
            return preMark;
        }
        return preMark + (null != exception.getMessage() ? exception.getMessage().substring(0, Math.min(MAX_EXPORT_SIZE, exception.getMessage().length())) : "");
    }

    /**
     * 计算前数据清理
     *
     * @param attSubjects 计算对象
     * @param version 计算版本
     */
    protected void doCalDataClean(List<AttSubject> attSubjects, String version) {
        // Works like try-with-resources: if the cleanup threw, a failure while closing the span is
        // added to it as suppressed; otherwise a close failure propagates.
        Throwable primaryException = null;
        Span dataCleanSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_BEFORE_RUN_DATE_CLEAN.loadKDString());
        try {
            // The cleanup itself is passed to the shared store manager with the same subjects and
            // version.
            DataPackageStoreManager.getInstance().doCalDataClean(attSubjects, version);
        } catch (Throwable tt) {
            primaryException = tt;
            throw tt;
        } finally {
            // newSpan may return null, and then there is nothing to close.
            if (dataCleanSpan != null) {
                if (primaryException != null) {
                    try {
                        dataCleanSpan.close();
                    } catch (Throwable tt) {
                        primaryException.addSuppressed(tt);
                    }
                } else {
                    dataCleanSpan.close();
                }
            }

        }
    }

    /**
     * 引擎计算完成后置任务
     *
     * @param callbackEvent event
     */
    protected void doCalFinishAfterProcess(TieEngineCallbackEvent callbackEvent) {
        // An empty list skips the method entirely, so no span is opened.
        List<ICalFinishAfterProcessService> callbackList = getCalFinishAfterProcessServiceList();
        if (WTCCollections.isNotEmpty(callbackList)) {
            Throwable primaryException = null;
            Span doRunAfterSpan = TaskTracer.newSpan(TieReportKDStrings.ENGINE_DO_RUN_AFTER.loadKDString());
            try {
                // Callbacks run in configured order; the first one that throws stops the rest, and
                // its exception propagates after both spans are closed.
                for (ICalFinishAfterProcessService callBackService : callbackList) {
                    String callbackTag = callBackService.getClass().getName();
                    log.debug("TieEngine_doCalFinishCallBack_try_to_call_{}", callbackTag);
                    Throwable callbackPrimaryException = null;
                    // Each callback gets its own span, named after its class, inside the outer
                    // span.
                    Span callbackTagSpan = TaskTracer.newSpan(callbackTag);
                    try {
                        callBackService.completedCallback(callbackEvent);
                    } catch (Throwable callbackException) {
                        callbackPrimaryException = callbackException;
                        throw callbackException;
                    } finally {
                        if (callbackTagSpan != null) {
                            if (callbackPrimaryException != null) {
                                try {
                                    callbackTagSpan.close();
                                } catch (Throwable closeException) {
                                    callbackPrimaryException.addSuppressed(closeException);
                                }
                            } else {
                                callbackTagSpan.close();
                            }
                        }

                    }
                }
            } catch (Throwable exception) {
                primaryException = exception;
                throw exception;
            } finally {
                if (doRunAfterSpan != null) {
                    if (primaryException != null) {
                        try {
                            doRunAfterSpan.close();
                        } catch (Throwable exception) {
                            primaryException.addSuppressed(exception);
                        }
                    } else {
                        doRunAfterSpan.close();
                    }
                }
            }

        }
    }

    private List<ICalFinishAfterProcessService> getCalFinishAfterProcessServiceList() {
        // The project parameter holds bean names, and the cast assumes a list of strings. The
        // names are looked up again on every call, with no caching.
        Object callbackBeanNames = WTCAppContextHelper.getProjectParams().get("tie.init.cal.finish.callBackList");
        if (callbackBeanNames == null) {
            return Collections.emptyList();
        } else {
            List<String> callbackBeanNameList = (List<String>) callbackBeanNames;
            // Each name is turned into an ICalFinishAfterProcessService bean, in list order.
            return callbackBeanNameList.stream().map((callbackBeanName) ->
                    WTCAppContextHelper.getBean(callbackBeanName, ICalFinishAfterProcessService.class)).collect(Collectors.toList());
        }
    }
}
