/*
 * Runs one subject's daily calculation. For each day from the start date to the end date
 * inclusive, and for each attendance file, it resolves the file's version and the day's account
 * scheme, builds a data package and runs the scheme's phases and steps in order through runChain.
 * After every step and phase, decide produces the next pointer from a configured DecisionConfig or
 * from the default rule, which stops on ERROR and continues otherwise. A package whose chain does
 * not end in TERMINATE or ERROR is committed to the engine, and the file's last date is updated.
 * An ERROR pointer or a thrown exception records the error date and aborts the whole line.
 */
package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.AbstractTieRunner;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.AttSubjectEntry;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 一个人的计算流水线: 对计算对象的每一天、每个当日有效的考勤档案, 取当日有效的核算方案,
 * 按顺序执行各阶段的步骤, 由步骤和阶段的决策决定去向. 当日计算结束(未被TERMINATE)的数据包
 * 交给引擎存储; 某天出错(ERROR)时记录出错日期, 流水线中断.
 */
class TieLineDefault<T extends ITieDataNode<T>> extends AbstractTieRunner implements TieLine<T> {
    /**
     * Owning engine: it supplies the init params, the engine variables and the request, and it
     * receives committed packages, the error and last dates, and tagged alarms.
     */
    private final AbstractTieEngine<T> engine;
    private final AttSubject attSubject;
    /**
     * One map per line, handed to every day's context, so values a step stores here are still
     * present on later days of the same subject.
     */
    private final Map<String, Object> lineVariables = new HashMap<>();

    TieLineDefault(AbstractTieEngine<T> engine, AttSubject attSubject) {
        this.engine = engine;
        this.attSubject = attSubject;
    }

    /**
     * 流水线在引擎线程上执行: 执行完恢复引擎线程原来的未捕获异常处理器
     */
    @Override
    public void run() {
        // The finally block restores the saved handler even when the line ends with an exception.
        Thread.UncaughtExceptionHandler engineHandler = Thread.currentThread().getUncaughtExceptionHandler();
        try {
            super.run();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(engineHandler);
        }
    }

    @Override
    protected void doRun() throws InterruptedException, TieException {
        // Both parameters are keyed by initializer category and either may be absent. Without a
        // plan no day finds a scheme, and without a cabinet every file is used with version id 0.
        Map<String, Object> initParams = engine.getInitParams();
        AccountPlanData planData = (AccountPlanData) initParams.get("ACCOUNT_PLAN");
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // Dates run inclusively, so start 1st and end 3rd give three days. Each day loops over
        // every file, so two files over three days give at most six chain runs.
        for (LocalDate date = attSubject.getStartDate(); !date.isAfter(attSubject.getEndDate()); date = date.plusDays(1)) {
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                // Interrupt check once per file-day, on top of the per-step check inside runChain.
                checkInterrupt();
                AttSubjectEntry entry = makeEntry(attFileCabinet, attFileBo, date);
                // No version of this file is valid on the date, so the file is skipped for the day
                // silently, and neither map changes.
                if (entry == null) {
                    continue;
                }
                // The scheme is chosen by date alone, so every file of the subject uses the same
                // scheme on a given day.
                TieScheme scheme = planData == null ? null : planData.getTieSchemeByDetailAndDate(date);
                if (scheme == null) {
                    // A missing plan or scheme only raises a warning through the engine. The
                    // file-day is skipped and is not recorded as an error.
                    alarm(TieMsgLevel.WARNING, attSubject.getAttPersonId() + " " + date + ": no account scheme");
                    continue;
                }
                // A fresh package for each file-day, stamped with the request version.
                DataPackageStd dataPackage = new DataPackageStd(entry, date, getTieRequest().getVersion());
                TiePointer pointer;
                // One trace span per day records the scheme number and the final pointer name;
                // when runChain throws, no result is written to the span.
                try (Span chainSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_CHAIN + "[" + date + "]")) {
                    chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_TIESCHEME, scheme.getNumber());
                    pointer = runChain(scheme, dataPackage, initParams);
                    chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_RESULT, pointer.name());
                } catch (RuntimeException | TieException e) {
                    // 步骤抛出异常也是该档案当日计算失败
                    engine.getErrorDateMap().putIfAbsent(attFileBo, date);
                    // Rethrowing ends the whole line, so the remaining files of this day and all
                    // later days are not calculated.
                    throw e;
                }
                if (pointer == TiePointer.ERROR) {
                    // putIfAbsent keeps any error date already stored for this file in the
                    // engine-wide map.
                    engine.getErrorDateMap().putIfAbsent(attFileBo, date);
                    // All package messages are joined with ';' after the date, e.g. messages "A"
                    // and "B" become "<date> A;B".
                    String msg = dataPackage.getMessages().stream().map(TieMessage::getMessage).collect(Collectors.joining(";"));
                    throw new WtesException(TieEngineErrorCodes.LINE_BREAK, date + " " + msg);
                }
                // NEXT and BREAK both commit the package; only TERMINATE drops it. Because dates
                // increase, the last-date entry ends at the latest committed day.
                if (pointer != TiePointer.TERMINATE) {
                    engine.commitDataPackage(attSubject, dataPackage);
                    engine.getLastTieDateMap().put(attFileBo, date);
                }
            }
        }
    }

    /**
     * 当日的计算对象: 档案柜中有当日有效版本时取其版本id, 没有该档案的当日版本则当日不计算;
     * 没有加载档案柜时版本id为0
     */
    private AttSubjectEntry makeEntry(AttFileCabinet attFileCabinet, AttSubject.AttFileBo attFileBo, LocalDate date) {
        if (attFileCabinet == null) {
            return new AttSubjectEntry(attSubject.getAttPersonId(), attFileBo.getAttFileBoid(), 0L);
        }
        // The lookup uses person, date and file boid; a null result makes doRun skip this
        // file-day.
        AttFileModel attFile = attFileCabinet.getByAttPersonIdAndDate(attSubject.getAttPersonId(), date, attFileBo.getAttFileBoid());
        return attFile == null ? null : new AttSubjectEntry(attSubject.getAttPersonId(), attFileBo.getAttFileBoid(), attFile.getId());
    }

    /**
     * 执行一天的计算链, 返回结束时的去向
     */
    private TiePointer runChain(TieScheme scheme, DataPackageStd dataPackage, Map<String, Object> initParams)
            throws InterruptedException, TieException {
        LocalDate date = dataPackage.getChainDate();
        // The context binds this package to the shared init params, the engine-wide variables and
        // this line's variables. It also carries the previous step's nodes from one step to the
        // next.
        TieContextStd context = new TieContextStd(dataPackage, initParams, engine.getEngineVariables(), lineVariables);
        List<TiePhaseConfig> phases = scheme.getPhaseProperties();
        // Stays NEXT unless a step or phase decision ends the chain, so a chain that runs through
        // every phase reports NEXT.
        TiePointer chainPointer = TiePointer.NEXT;
        for (int phaseIndex = 0; phaseIndex < phases.size(); phaseIndex++) {
            TiePhaseConfig phase = phases.get(phaseIndex);
            // 期间汇总阶段及其后的阶段由计算完成后的期间汇总回调执行
            if (PHASE_PERIOD_SUM.equals(phase.getNumber())) {
                break;
            }
            List<TieStepConfig> steps = phase.getStepConfigsByDate(date);
            // A phase with no step valid on the date is skipped entirely: it is not registered for
            // saving and its phase decision is not consulted.
            if (steps.isEmpty()) {
                continue;
            }
            // A save phase is registered only on days when it has steps.
            if (phase.isSaveFlag()) {
                dataPackage.addSavePhase(phase.getNumber());
            }
            // Starts as EXCLUSION; a SUCCESS step sets SUCCESS and an ERROR step sets ERROR, and
            // the last of these wins. For example, ERROR then SUCCESS leaves SUCCESS, which can
            // happen only if a decision maps ERROR to NEXT. Other statuses leave it unchanged.
            TieStatus phaseStatus = TieStatus.EXCLUSION;
            TiePointer stepPointer = TiePointer.NEXT;
            // Steps run while the pointer is NEXT; for example, a BREAK decision on step 2 of 4
            // skips steps 3 and 4.
            for (int stepIndex = 0; stepIndex < steps.size() && stepPointer == TiePointer.NEXT; stepIndex++) {
                checkInterrupt();
                TieStepConfig step = steps.get(stepIndex);
                TieDataResultStd result = newEvaluator(step).doEvaluate(context);
                // Every step's message is added to the package, whatever its status.
                dataPackage.addMessage(result.getMessage());
                if (result.getStatus() == TieStatus.SUCCESS) {
                    // Each produced node is tagged with this phase's number and the step number,
                    // which is the time-sequence number when one exists.
                    List<TieDataNodeStd> dataNodes = result.getDataNodes().stream()
                            .map(node -> TieDataNodeStd.of(new TieDataNodeCore<>(node, phase.getNumber(), stepNumber(step))))
                            .collect(Collectors.toList());
                    dataPackage.addDataNodes(dataNodes);
                    // The next step sees only this step's nodes, not the nodes accumulated over
                    // the phase.
                    context.setDataNodesOfPrevStepExecutor(dataNodes);
                    phaseStatus = TieStatus.SUCCESS;
                } else {
                    // 步骤没有产出节点: 下一步骤看到的上一步骤节点为空
                    context.setDataNodesOfPrevStepExecutor(null);
                    if (result.getStatus() == TieStatus.ERROR) {
                        phaseStatus = TieStatus.ERROR;
                    }
                }
                // The index counts only steps valid on the date. If an earlier step has no version
                // that day, positional decisions apply to the step that moved up.
                stepPointer = decide(phase.getStepDecision(step, stepIndex), result.getStatus());
            }
            // A step pointer that ends the chain also skips this phase's decision.
            if (isChainEnd(stepPointer)) {
                chainPointer = stepPointer;
                break;
            }
            // Reached when no step ended the chain. The phase status drives the phase decision;
            // for example, EXCLUSION with no decision found yields NEXT.
            TiePointer phasePointer = decide(phaseDecision(scheme.getPhaseDecisions(), phase, phaseIndex), phaseStatus);
            if (isChainEnd(phasePointer)) {
                chainPointer = phasePointer;
                break;
            }
        }
        // Runs after every exit from the phase loop, including break. Every phase marked DISCARD
        // is removed from the package by number, even a phase not run today.
        for (TiePhaseConfig phase : phases) {
            if (phase.getResult() == TiePhaseRusultEnum.DISCARD) {
                dataPackage.removePhase(phase.getNumber());
            }
        }
        return chainPointer;
    }

    /**
     * Phase number at which runChain stops; it is compared with equals against each phase number.
     */
    private static final String PHASE_PERIOD_SUM = "PHASE_PRRIOD_SUM";

    private static boolean isChainEnd(TiePointer pointer) {
        // Any pointer other than these three lets the chain continue; doRun then tells the three
        // apart.
        return pointer == TiePointer.BREAK || pointer == TiePointer.TERMINATE || pointer == TiePointer.ERROR;
    }

    private static TiePointer decide(DecisionConfig decisionConfig, TieStatus status) {
        // Without a decision, ERROR maps to ERROR and every other status to NEXT, the same
        // fallback DecisionConfig uses for a status it does not match.
        if (decisionConfig != null) {
            return decisionConfig.decide(status);
        }
        return status == TieStatus.ERROR ? TiePointer.ERROR : TiePointer.NEXT;
    }

    /** 阶段的决策: 以阶段编码匹配, 没有时按阶段顺序取 */
    private static DecisionConfig phaseDecision(List<DecisionConfig> decisions, TiePhaseConfig phase, int phaseIndex) {
        // A key match wins over position. With decisions [A, B], phase B at index 0 gets B; a
        // phase at index 2 with no key match gets null.
        for (DecisionConfig decision : decisions) {
            if (Objects.equals(decision.getKey(), phase.getNumber())) {
                return decision;
            }
        }
        return phaseIndex < decisions.size() ? decisions.get(phaseIndex) : null;
    }

    private static String stepNumber(TieStepConfig step) {
        // The time-sequence number takes precedence, the same key getStepDecision tries first.
        return step.hasTimeSeqInfo() ? step.getTimeSeqInfo().getNumber() : step.getNumber();
    }

    /** 每次执行新建步骤的实现类实例(实现类可能在实例上保存当次计算的中间数据) */
    private static TieEvaluatorStd newEvaluator(TieStepConfig step) {
        try {
            // The class is loaded by name and built with its no-arg constructor on every step run.
            // A class that is not a TieEvaluatorStd fails with ClassCastException, which the catch
            // below does not handle.
            return (TieEvaluatorStd) Class.forName(step.getEvaluatorName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing class, a missing no-arg constructor or a constructor that throws becomes a
            // WtesException naming the evaluator class.
            throw new WtesException(e, TieEngineErrorCodes.CHAIN_EXECUTOR_ERR, step.getEvaluatorName());
        }
    }

    @Override
    public TieRequest getTieRequest() {
        return engine.getTieRequest();
    }

    @Override
    protected void beforeDoRun() {
        // 流水线没有自己的前置动作: 参数由引擎统一加载
    }

    @Override
    protected void doRunAfter() {
        log.debug("[TIE] line {} finished", getRunnerTag());
    }

    @Override
    protected String getRunnerTag() {
        // The tag prefixes alarms and log lines and is also the toString value.
        return "line-" + attSubject.getAttPersonId();
    }

    @Override
    protected void stateChanged(TieState oldState, TieState newState) {
        log.debug("[TIE] {} state {} -> {}", getRunnerTag(), oldState, newState);
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Alarms are forwarded to the engine with this line's tag in front.
        engine.alarm(msgLevel, getRunnerTag() + " " + msg);
    }

    @Override
    public boolean isError() {
        // True only when the runner state is exactly ERROR; isSuccess likewise checks only
        // SUCCESS.
        return getState() == TieState.ERROR;
    }

    @Override
    public boolean isSuccess() {
        return getState() == TieState.SUCCESS;
    }

    @Override
    public String getExceptionStr() {
        return exceptionStr;
    }

    @Override
    public String toString() {
        return getRunnerTag();
    }
}
