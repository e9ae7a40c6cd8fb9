/*
 * The common base of the daily calculation engines. The host sets the request, subjects, exporter,
 * initializers and router, then calls run. init runs the initializers over the persons and date
 * span of all subjects and binds the router. beforeDoRun cleans earlier results unless the request
 * is a test. The subclass's doRun drives the lines, and doRunAfter fires the finish callback.
 * Lines hand each day's package to commitDataPackage, which batches packages onto one store thread
 * so the router sees them in commit order. waitStoreFinished surfaces store failures.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.AbstractTieRunner;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.drouter.AbstractDataPackageRouterStd;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

/**
 * 日计算引擎的公共部分: 宿主设置请求、计算对象、导出器、初始化器和数据包路由后调用run.
 * init 加载初始化参数, beforeDoRun 清理旧结果(非测试请求), 子类的 doRun 逐人执行流水线,
 * 流水线产生的数据包按批交给路由(单独的存储线程, 按提交顺序), doRunAfter 执行完成回调.
 */
public abstract class AbstractTieEngine<T extends ITieDataNode<T>> extends AbstractTieRunner implements TieEngine<T> {
    /** 初始化器共用的线程池 */
    protected static final ExecutorService INIT_EXECUTOR_SERVICE = Executors.newCachedThreadPool(new InitThreadFactory());

    /** 数据包累计到这个数量时交给存储线程 */
    private static final int STORE_BATCH_SIZE = 100;

    private TieRequest tieRequest;
    /**
     * Empty until set; init derives the persons and the date span from it.
     */
    private List<AttSubject> attSubjects = Collections.emptyList();
    protected ITieExporter exporter;
    private List<TieParamInitializer> initializers = Collections.emptyList();
    private AbstractDataPackageRouterStd dataPackageRouter;

    /**
     * ConcurrentHashMap rejects null values, so putAll in init throws if an initializer returns a
     * null value.
     */
    private final Map<String, Object> initParams = new ConcurrentHashMap<>();
    private final Map<String, Object> engineVariables = new ConcurrentHashMap<>();
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap = new ConcurrentHashMap<>();
    /**
     * BillAccountingService reads this map after a run and turns each entry into the message
     * "date: messages" for that file boid.
     */
    private final Map<AttSubject.AttFileBo, LocalDate> errorDateMap = new ConcurrentHashMap<>();
    private final ReportNode reportNode = new ReportNode("TieEngine");
    /**
     * One node per line, added by addDataPackageReportNode.
     */
    private final List<ReportNode> lineReportNodes = new ArrayList<>();

    /**
     * Packages committed but not yet handed to the store thread. The list is emptied each time a
     * batch is copied out.
     */
    private final List<Tuple<AttSubject, DataPackageStd>> pendingPackages = new ArrayList<>();
    /**
     * One future per submitted batch, drained by waitStoreFinished.
     */
    private final List<Future<?>> storeFutures = new ArrayList<>();
    /**
     * Created in init and shut down in afterRun. A single thread keeps batches in submission
     * order.
     */
    private ExecutorService storeExecutor;

    /**
     * 执行初始化器, 返回以类别为key的参数
     */
    protected abstract Map<String, Object> loadInitParams(List<TieParamInitializer> initialises, InitParamRequest initRequest)
            throws InterruptedException, TieException;

    /** 终止正在执行的初始化器 */
    protected abstract void terminateRunningInitializer();

    /** 终止正在执行的流水线 */
    protected abstract void terminateRunningLines();

    @Override
    protected void init() throws TieException, InterruptedException {
        // distinct keeps a person once even when several subjects share that person.
        List<Long> attPersonIds = attSubjects.stream().map(AttSubject::getAttPersonId).distinct().collect(Collectors.toList());
        // Takes the earliest start and the latest end over the subjects and skips null dates. For
        // example, the 1st–10th and the 5th–20th of a month give the 1st–20th. With no dates at
        // all, the bound stays null.
        LocalDate startDate = attSubjects.stream().map(AttSubject::getStartDate).filter(Objects::nonNull)
                .min(LocalDate::compareTo).orElse(null);
        LocalDate endDate = attSubjects.stream().map(AttSubject::getEndDate).filter(Objects::nonNull)
                .max(LocalDate::compareTo).orElse(null);
        // initParams itself is passed in, so initializers see entries put before run, such as the
        // QT_BILL_CAL request set by BillAccountingService.
        InitParamRequest initRequest = new InitParamRequest(attPersonIds, startDate, endDate, tieRequest, initParams);
        initParams.putAll(loadInitParams(initializers, initRequest));
        // The router is optional. Without one, storePendingPackages discards committed packages.
        if (dataPackageRouter != null) {
            dataPackageRouter.bind(tieRequest, initParams);
        }
        // The store thread exists only after init, so packages may be committed only after init.
        storeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void beforeDoRun() {
        if (!tieRequest.isTest()) {
            doCalDataClean(attSubjects, tieRequest.getVersion());
        }
    }

    @Override
    protected void doRunAfter() {
        // Person data comes from the "ATT_PERINFO" init param. A missing entry gives the provider
        // null person data.
        SummaryDataProvider summaryDataProvider = new SummaryDataProvider((AttendPersonData) initParams.get("ATT_PERINFO"));
        doCalFinishAfterProcess(new TieEngineCallbackEvent(reportNode, summaryDataProvider, this));
    }

    @Override
    protected void afterRun() {
        // Guards runs that ended before init created the executor. shutdownNow drops queued
        // batches, so packages reach the router only if waitStoreFinished ran first.
        if (storeExecutor != null) {
            storeExecutor.shutdownNow();
        }
    }

    @Override
    protected String getRunnerTag() {
        // For example, version "V1" with sub-task 7 gives "V1-7".
        return tieRequest == null ? getClass().getSimpleName() : tieRequest.getVersion() + "-" + tieRequest.getSubTaskId();
    }

    @Override
    protected void stateChanged(TieState oldState, TieState newState) {
        log.debug("[TIE] {} state {} -> {}", getRunnerTag(), oldState, newState);
        // Entering TERMINATING stops both the running initializers and the running lines.
        if (newState == TieState.TERMINATING) {
            terminateRunningInitializer();
            terminateRunningLines();
        }
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Without an exporter, messages are dropped. BillAccountingService later joins the
        // exporter's messages into its error text.
        if (exporter != null) {
            exporter.alarm(new TieMessageStd(msgLevel, msg));
        }
    }

    protected TieLine<T> makeLine(AttSubject attSubject) {
        // The default line; subclasses can override this to supply another TieLine.
        return new TieLineDefault<>(this, attSubject);
    }

    /** 记录一条流水线的统计报告节点 */
    protected void addDataPackageReportNode(TieLine<T> line) {
        // The label joins the line's string form and its state.
        lineReportNodes.add(new ReportNode(line + ":" + line.getState()));
    }

    protected void reportProcess(int total, int finished) {
        log.info("[TIE] {} progress {}/{}", getRunnerTag(), finished, total);
    }

    /**
     * 流水线提交一个人一天的数据包, 满一批时交给存储线程
     */
    void commitDataPackage(AttSubject attSubject, DataPackageStd dataPackage) {
        // With 250 commits, batches leave at the 100th and the 200th, and the last 50 wait for
        // storeLastDataPackage.
        pendingPackages.add(new Tuple<>(attSubject, dataPackage));
        if (pendingPackages.size() >= STORE_BATCH_SIZE) {
            storePendingPackages();
        }
    }

    /** 把尚未交出的数据包交给存储线程 */
    protected void storeLastDataPackage() {
        // Must be called after the last commit, or a leftover batch of fewer than 100 never
        // reaches the router.
        storePendingPackages();
    }

    /**
     * 等待存储线程处理完全部数据包, 存储失败时抛出 STORE_ERR
     */
    protected void waitStoreFinished() throws TieException, InterruptedException {
        // Waits in submission order. The first failed batch is thrown as STORE_ERR, and later
        // futures are not awaited.
        for (Future<?> future : storeFutures) {
            try {
                future.get();
            } catch (ExecutionException e) {
                // The batch's own exception becomes the cause and supplies the message argument.
                throw new TieException(e.getCause(), TieEngineErrorCodes.STORE_ERR, e.getCause().getMessage());
            }
        }
        // Reached only when every future completed without an error.
        storeFutures.clear();
    }

    private void storePendingPackages() {
        if (pendingPackages.isEmpty() || dataPackageRouter == null) {
            pendingPackages.clear();
            return;
        }
        // Copied before clearing, so the store thread works on its own list while lines keep
        // adding.
        List<Tuple<AttSubject, DataPackageStd>> batch = new ArrayList<>(pendingPackages);
        pendingPackages.clear();
        // The caller's request context is captured here and installed on the store thread, where
        // the router runs.
        RequestContext requestContext = RequestContext.get();
        storeFutures.add(storeExecutor.submit(() -> {
            RequestContext.copyAndSet(requestContext);
            for (Tuple<AttSubject, DataPackageStd> tuple : batch) {
                // The router holds a single current subject, so setting it just before each
                // commitStd depends on the one store thread.
                dataPackageRouter.setAttSubject(tuple.getKey());
                dataPackageRouter.commitStd(tuple.getValue());
            }
        }));
    }

    /**
     * Backing map for engine-wide variables; it is package-private, so only classes in this
     * package reach it.
     */
    Map<String, Object> getEngineVariables() {
        return engineVariables;
    }

    @Override
    public TieRequest getTieRequest() {
        return tieRequest;
    }

    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public List<AttSubject> getAttSubjects() {
        return attSubjects;
    }

    public void setAttSubjects(List<AttSubject> attSubjects) {
        this.attSubjects = attSubjects;
    }

    @Override
    public ITieExporter getExporter() {
        return exporter;
    }

    public void setExporter(ITieExporter exporter) {
        this.exporter = exporter;
    }

    public void setInitializers(List<TieParamInitializer> initializers) {
        this.initializers = initializers;
    }

    public void setDataPackageRouter(AbstractDataPackageRouterStd dataPackageRouter) {
        this.dataPackageRouter = dataPackageRouter;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return errorDateMap;
    }

    private static class InitThreadFactory implements java.util.concurrent.ThreadFactory {
        private final AtomicInteger seq = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named after DEFAULT_INIT_POOL_NAME with a counter starting at 1. They
            // are daemon threads, so they do not keep the JVM alive.
            Thread thread = new Thread(runnable, TieEngineSerialized.DEFAULT_INIT_POOL_NAME + "-" + seq.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
