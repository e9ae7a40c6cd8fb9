/*
 * Runs one quota line on a thread, in the same order as the daily runner: INIT, init, validate,
 * RUNNING, beforeDoRun, doRun, doRunAfter, SUCCESS. The state only moves forward, under a lock,
 * and each accepted change reaches the subclass through stateChanged(old, new). terminate only
 * marks TERMINATING; checkInterrupt turns that mark into an exception at the next checkpoint.
 */
package kd.wtc.wtes.business.quota;

import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.common.lang.WtesException;

public abstract class AbstractQuotaRunner implements QuotaTerminable, Runnable {
    /**
     * Code of the exception checkInterrupt throws once termination was requested.
     */
    protected static final ErrorCode QUOTA_TERMINATED = new ErrorCode("QUOTA_TERMINATED", "quota line terminated");

    private volatile QuotaState state = QuotaState.NEW;

    private final Object stateChangeMonitor = new Object();

    protected final Log log = TieLogFactory.getLog(getClass());

    /**
     * The prefix and message of the exception that ended the run, if any.
     */
    protected String exceptionStr;

    @Override
    public void run() {
        try {
            checkAndSetState(QuotaState.INIT);
            init();
            validate();
            checkAndSetState(QuotaState.RUNNING);
            beforeDoRun();
            doRun();
            doRunAfter();
            checkAndSetState(QuotaState.SUCCESS);
        } catch (QuotaException e) {
            if (QUOTA_TERMINATED == e.getErrorCode()) {
                setReportExceptionStr("quota line terminated: ", e);
                stateChanged(QuotaState.TERMINATED);
            } else {
                setReportExceptionStr("quota line error: ", e);
                stateChanged(QuotaState.ERROR);
            }
        } catch (InterruptedException e) {
            setReportExceptionStr("quota line interrupted: ", e);
            stateChanged(QuotaState.TERMINATING);
            stateChanged(QuotaState.TERMINATED);
        } catch (Exception e) {
            setReportExceptionStr("quota line error: ", e);
            stateChanged(QuotaState.ERROR);
        }
    }

    private void setReportExceptionStr(String preMark, Exception e) {
        log.warn(preMark, e);
        exceptionStr = preMark + e.getMessage();
        alarm(QuotaMsgLevel.ERROR, exceptionStr);
    }

    private void checkAndSetState(QuotaState newState) throws QuotaException, InterruptedException {
        checkInterrupt();
        stateChanged(newState);
    }

    protected void init() throws QuotaException, InterruptedException {
    }

    protected void validate() throws WtesException {
    }

    protected abstract void beforeDoRun();

    protected abstract void doRun() throws QuotaException, InterruptedException;

    protected abstract void doRunAfter();

    protected abstract String getRunnerTag();

    public abstract void alarm(QuotaMsgLevel msgLevel, String msg);

    /**
     * 状态转换回调函数
     */
    protected abstract void stateChanged(QuotaState oldState, QuotaState newState);

    @Override
    public void terminate() {
        stateChanged(QuotaState.TERMINATING);
    }

    public QuotaState getState() {
        return state;
    }

    public String getExceptionStr() {
        return exceptionStr;
    }

    private void stateChanged(QuotaState newState) {
        QuotaState oldState;
        synchronized (stateChangeMonitor) {
            if (!newState.isAfter(state)) {
                return;
            }
            oldState = state;
            state = newState;
        }
        stateChanged(oldState, newState);
    }

    /**
     * 线程检查中断
     */
    protected final void checkInterrupt() throws QuotaException, InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
        if (QuotaState.TERMINATING == state) {
            throw new QuotaException(QUOTA_TERMINATED, getRunnerTag());
        }
    }
}
