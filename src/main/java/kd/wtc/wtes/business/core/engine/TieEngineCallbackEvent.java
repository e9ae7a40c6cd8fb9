/*
 * Holds the outcome of one calculation engine run for callbacks. The constructor reads the
 * engine's state, request, init params and per-file last and error date maps once and keeps those
 * references, alongside the report node and summary data provider it is given. Task ids and
 * involved person or file ids are worked out on each call from the held request and last-date map.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieObject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;

/**
 * 计算引擎回调的事件对象
 *
 */
@TieObject
public class TieEngineCallbackEvent {
    /**
     * 计算引擎执行后的返回状态
     */
    private final TieState state;
    /**
     * 统计报告节点
     */
    private final ReportNode reportNode;

    /**
     * 统计数据提供者
     */
    private final SummaryDataProvider summaryDataProvider;

    /**
     * Only the deprecated getEngine returns this; every other field is read from the engine in the
     * constructor.
     */
    private final TieEngine<?> engine;

    /**
     * 计算执行结果中每一个考勤档案最后计算的日期
     */
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap;
    /**
     * 计算执行结果中每一个考勤档案出错的日期
     */
    private final Map<AttSubject.AttFileBo, LocalDate> errorDateMap;

    private final Map<String, Object> initParams;
    private final TieRequest request;
    /**
     * Starts empty and is returned directly by getTieMessages, so any messages callers add go into
     * this same list.
     */
    protected final List<TieMessage> tieMessages = new LinkedList<>();

    /**
     * Package-private, so only code in the engine package creates events. The state is read here
     * once, so getState reports the state at construction even if the engine's state changes
     * afterwards.
     */
    TieEngineCallbackEvent(ReportNode reportNode, SummaryDataProvider summaryDataProvider, TieEngine<?> engine) {
        this.reportNode = reportNode;
        this.engine = engine;
        this.lastTieDateMap = engine.getLastTieDateMap();
        this.errorDateMap = engine.getErrorDateMap();
        this.initParams = engine.getInitParams();
        this.state = engine.getState();
        this.request = engine.getTieRequest();
        this.summaryDataProvider = summaryDataProvider;
    }

    public long getTaskId() {
        return request.getTaskId();
    }

    public long getSubTaskId() {
        return request.getSubTaskId();
    }


    public TieState getState() {
        return state;
    }

    public ReportNode getReportNode() {
        return reportNode;
    }

    /**
     * 已废弃，请不要访问这个方法
     */
    @Deprecated
    public TieEngine<?> getEngine() {
        return engine;
    }

    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return errorDateMap;
    }

    /**
     * One id per key of lastTieDateMap, in that map's iteration order. Two files of the same
     * person give that person id twice, and a file that appears only in errorDateMap is left out.
     */
    public List<Long> getInvolvedAttPersonIds() {
        return lastTieDateMap.keySet().stream().map(subject -> subject.getAttSubject().getAttPersonId()).collect(Collectors.toList());
    }

    /**
     * Built from the keys of lastTieDateMap only; errorDateMap is not consulted.
     */
    public List<Long> getInvolvedAttFileBoids() {
        return lastTieDateMap.keySet().stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
    }

    /**
     * 初始化器返回的数据
     */
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public TieRequest getRequest() {
        return request;
    }

    public List<TieMessage> getTieMessages() {
        return tieMessages;
    }

    public SummaryDataProvider getSummaryDataProvider() {
        return summaryDataProvider;
    }
}
