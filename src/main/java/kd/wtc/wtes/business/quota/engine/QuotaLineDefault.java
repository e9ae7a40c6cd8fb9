/*
 * Runs quota calculation for one attendance person range. init checks that the required
 * collaborators were injected through the setters and creates lineVariable. doRun then walks each
 * legal attendance file's quota-type cycles and builds one chain executor for every cycle period
 * that overlaps the file. It executes that chain and commits the resulting data package to the
 * router. The chain outcome decides what follows: success commits and reports the chain finished,
 * error reports it and aborts the line, and anything else commits a package flagged empty and
 * raises a warning. State changes are forwarded to the exporter and terminate or close the router.
 */
package kd.wtc.wtes.business.quota.engine;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.engine.TieEngineKDStrings;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.AbstractQuotaRunner;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.std.QuotaChainExecutorStd;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;

/**
 * Quota line for a single person range; the chains it builds share this line's engineVariable,
 * lineVariable and initParams maps by reference.
 */
public class QuotaLineDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaRunner implements QuotaLine<T> {
    private QuotaRequest tieRequest;
    private Map<String, Object> engineVariable;
    private IQuotaLineExporter lineExporter;
    private QuotaDataPackageRouter<T> dataPackageRouter;
    /**
     * Created by init and handed to every chain from makeChain; doRun writes the key
     * "circleRestVoList" into it before the chains of each quota type run.
     */
    private Map<String, Object> lineVariable;
    private Map<String, Object> initParams;
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    private QuotaIdService idService;
    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    /**
     * Initial capacity of the lineVariable map.
     */
    private final static int VARIABLE_SIZE = 32;
    private QuotaValidatorExecutor validatorExecutor;
    private AttPersonRange attSubject;

    @Override
    public QuotaRequest getQuotaRequest() {
        return tieRequest;
    }

    @Override
    public String getExceptionStr() {
        return exceptionStr;
    }

    @Override
    protected void init() {
        // Fails fast if any required collaborator is missing; dataNodeWrapper and
        // validatorExecutor are not among the asserted fields.
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataPackageRouter, "dataPackageRouter");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(initParams, "initParams");
        Assert.nonNull(attSubject, "attSubject");
        // A new map is made on each init, so values written by chains of an earlier run are not
        // carried over.
        this.lineVariable = new HashMap<>(VARIABLE_SIZE);
    }

    @Override
    protected void doRun() throws QuotaException, InterruptedException {
        log.debug("QuotaLineDefault_run");
        if (log.isDebugEnabled()) {
            log.debug("QuotaLineDefault_run {}", JSON.toJSONString(attSubject));
        }
        // 按定义好的的循环, 且可执行的档案区间循环执行节点任务
        for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
            // A null legal flag counts as not legal; files without any cycle map entries produce
            // no chains.
            if (!Boolean.TRUE.equals(attFileInfo.getLegal()) || null == attFileInfo.getTypeCircleMap() || attFileInfo.getTypeCircleMap().isEmpty()) {
                continue;
            }
            for (Map.Entry<Long, QuotaCycInfo> mapEntry : attFileInfo.getTypeCircleMap().entrySet()) {
                List<CircleRestVo> circleRestVoList = mapEntry.getValue().getRestVos();
                if (null == circleRestVoList || circleRestVoList.isEmpty()) {
                    continue;
                }
                // Overwritten for every quota type, so chains always see the rest list of the type
                // currently being processed.
                lineVariable.put("circleRestVoList", circleRestVoList);
                // The overlap test is inclusive at both ends: a period covering days 1 to 10 and a
                // file covering days 10 to 20 overlap on day 10 and produce a chain.
                for (CircleRestVo restVo : circleRestVoList) {
                    // 跳过与档案区间不重叠的周期
                    if (!(restVo.getStartDate().compareTo(attFileInfo.getEndDate()) <= 0
                            && restVo.getEndDate().compareTo(attFileInfo.getStartDate()) >= 0)) {
                        continue;
                    }
                    // Must be set on the shared subject before makeChain, which reads the current
                    // file's end date to pick the scheme and the initial chain date.
                    attSubject.setStartDate(attFileInfo.getStartDate());
                    attSubject.setCurrentChainAttFileInfo(attFileInfo);// 此次的链条的档案区间
                    // Checked once per chain, before any work for that chain starts.
                    checkInterrupt();
                    QuotaChainExecutor<T> chain = makeChain(attSubject);
                    // 取档案结束日期与周期结束日期中较早者作为链条日期
                    Date endDate = attFileInfo.getEndDate().before(restVo.getEndDate()) ? attFileInfo.getEndDate() : restVo.getEndDate();
                    // Replaces the date makeChain derived from the file end alone; for example, a
                    // file ending on day 20 and a period ending on day 15 give chain date day 15.
                    chain.setChainDate(WTCDateUtils.toLocalDate(endDate));
                    chain.setCircleRestVo(restVo);
                    // The cycle map key is used as the quota type id.
                    chain.setQoutaTypeId(mapEntry.getKey());
                    executeChain(chain);
                    if (chain.isSuccess()) {
                        // The chain is reported finished only after the router has accepted its
                        // package; a commit failure throws before the exporter hears of it.
                        QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
                        commitDataPackage(dataPackage);
                        finishOneChain(attSubject);
                        continue;
                    }
                    // The exporter is told about the error first, then LINE_BREAK with the chain
                    // date stops the remaining periods and files of this line.
                    if (chain.isError()) {
                        errorOneChain(attSubject);
                        throw new QuotaException(TieEngineErrorCodes.LINE_BREAK, WTCDateUtils.format(chain.getChainDate()));
                    }
                    // 既未成功也未出错时提交空数据包
                    QuotaDataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                    commitDataPackage(emptyDataPackage);
                    // Exclusion counts as a finished chain; other outcomes that are neither
                    // success nor error still commit the empty package but are not reported
                    // finished.
                    if (chain.isExclusion()) {
                        finishOneChain(attSubject);
                    }
                    // 告警
                    lineExporter.alarm(QuotaMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(WTCDateUtils.format(chain.getChainDate())));
                }
            }
        }
    }

    /**
     * Built by the chain like a normal package, so it carries the same chain data, but the flag
     * lets the router tell it apart.
     */
    private QuotaDataPackage<T> makeEmptyDataPackage(QuotaChainExecutor<T> chain) throws QuotaException {
        QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
        dataPackage.setEmptyDataPackage(true);
        return dataPackage;
    }

    /**
     * Like the other wrappers below, rethrows KDException unchanged and wraps any other exception
     * in a QuotaException with its own error code; here the context is the current file's base id.
     */
    private void errorOneChain(AttPersonRange attSubjectEntry) throws QuotaException {
        try {
            lineExporter.errorOneChain(attSubjectEntry);
        } catch (KDException terminal) {
            throw terminal;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.EXPORTER_LINE_ERR, attSubjectEntry.getCurrentChainAttFileInfo().getAttFileBaseBoId());
        }
    }

    /**
     * Wraps failures in the chain's own package building with CHAIN_EXECUTOR_ERR and the formatted
     * chain date.
     */
    private QuotaDataPackage<T> makeDataPackage(QuotaChainExecutor<T> chain) throws QuotaException {
        try {
            return chain.makeDataPackage();
        } catch (KDException terminal) {
            throw terminal;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.CHAIN_EXECUTOR_ERR, WTCDateUtils.format(chain.getChainDate()));
        }
    }

    /**
     * Wraps exporter failures with EXPORTER_ERR and the current file's end date.
     */
    private void finishOneChain(AttPersonRange attSubjectEntry) throws QuotaException {
        try {
            lineExporter.finishOneChain(attSubjectEntry);
        } catch (KDException terminal) {
            throw terminal;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.EXPORTER_ERR, attSubjectEntry.getCurrentChainAttFileInfo().getEndDate());
        }
    }

    /**
     * Wraps router failures with DROUTER_ERR and the package's formatted chain date.
     */
    private void commitDataPackage(QuotaDataPackage<T> dataPackage) throws QuotaException {
        try {
            dataPackageRouter.commit(dataPackage);
        } catch (KDException terminal) {
            throw terminal;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.DROUTER_ERR, WTCDateUtils.format(dataPackage.getChainDate()));
        }
    }

    /**
     * Opens a trace span named after the period's start and end dates. The scheme number is
     * recorded only when execution returns normally. The finally block always records the result
     * and closes the span, even when execution throws. Any outcome other than success, including
     * exclusion, is reported as failed.
     */
    private void executeChain(QuotaChainExecutor<T> chain) throws QuotaException {
        Span chainSpan = TaskTracer.newSpan(CalcReportConstants.CALCULATE_CHAIN + "["
            + WTCDateUtils.toLocalDate(chain.getCircleRestVo().getStartDate()) + "," + WTCDateUtils.toLocalDate(chain.getCircleRestVo().getEndDate()) + "]");
        try {
            chain.execute();
            if (chain.getQuotaScheme() != null) {
                chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_TIESCHEME, () -> chain.getQuotaScheme().getNumber());
            }
        } catch (KDException terminal) {
            throw terminal;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.CHAIN_EXECUTOR_ERR, WTCDateUtils.format(chain.getChainDate()));
        } finally {
            chainSpan.info(CalcReportConstants.CALCULATE_CHAIN_RESULT,
                    () -> chain.isSuccess() ? CalcReportConstants.RESULT_SUCCESS : CalcReportConstants.RESULT_FAILED);
            chainSpan.close();
        }
    }

    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        lineExporter.stateChanged(oldState, newState);
        if (newState.isTerminating()) {
            if (dataPackageRouter instanceof QuotaTerminable) {
                ((QuotaTerminable)dataPackageRouter).terminate();
            }
        } else if (newState.isDone()) {
            dataPackageRouter.close();
        }
    }

    /**
     * Expects an AccountPlanData under "ACCOUNT_PLAN" in initParams and picks the scheme valid on
     * the current file's end date. The chain gets the same maps and services this line holds, so
     * values it writes to lineVariable are visible to later chains.
     */
    protected QuotaChainExecutor<T> makeChain(AttPersonRange attSubjectEntry) {
        AccountPlanData planData = (AccountPlanData)initParams.get("ACCOUNT_PLAN");
        TieScheme tieScheme = planData.getTieSchemeByDetailAndDate(WTCDateUtils.toLocalDate(attSubjectEntry.getCurrentChainAttFileInfo().getEndDate()));
        QuotaChainExecutor chainExecutor = WTCAppContextHelper.getBean(QuotaChainExecutorStd.class);
        chainExecutor.setChainDate(WTCDateUtils.toLocalDate(attSubjectEntry.getCurrentChainAttFileInfo().getEndDate()));
        chainExecutor.setEngineVariable(engineVariable);
        chainExecutor.setLineExporter(lineExporter);
        chainExecutor.setAttSubjectEntry(attSubjectEntry);
        chainExecutor.setLineVariable(lineVariable);
        chainExecutor.setQuotaRequest(tieRequest);
        chainExecutor.setQuotaScheme(tieScheme);
        chainExecutor.setDataNodeWrapper(dataNodeWrapper);
        chainExecutor.setIdService(idService);
        chainExecutor.setStepExecutorUnitFactory(stepExecutorUnitFactory);
        chainExecutor.setInitParams(initParams);
        return chainExecutor;
    }

    @Override
    public void setQuotaRequest(QuotaRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    /**
     * The argument is ignored; makeChain takes the scheme from the account plan instead.
     */
    @Override
    public void setQuotaSchemeService(ITieSchemeService tieSchemeService) {
    }

    @Override
    public void setAttSubject(AttPersonRange attSubject) {
        this.attSubject = attSubject;
    }

    @Override
    public AttPersonRange getAttSubject() {
        return attSubject;
    }

    @Override
    public void setLineExporter(IQuotaLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public void setDataPackageRouter(QuotaDataPackageRouter<T> dataPackageRouter) {
        this.dataPackageRouter = dataPackageRouter;
    }

    @Override
    public void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public void setIdService(QuotaIdService idService) {
        this.idService = idService;
    }

    @Override
    public void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        lineExporter.alarm(msgLevel, msg);
    }

    /**
     * For example, version "v1" and person id 100 give the tag "v1.P.100".
     */
    @Override
    protected String getRunnerTag() {
        return tieRequest.getVersion() + ".P." + attSubject.getPersonId();
    }

    @Override
    protected void doRunAfter() {

    }

    @Override
    protected void beforeDoRun() {

    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public QuotaValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }

    @Override
    public QuotaDataPackageRouter<T> getDataPackageRouter() {
        return dataPackageRouter;
    }

    /**
     * Base validation runs first, then the line validator, which receives lineVariable and so
     * relies on init having created it.
     */
    @Override
    protected void validate() throws WtesException {
        super.validate();
        this.validatorExecutor.validateLine(tieRequest, engineVariable, initParams, attSubject, lineVariable);
    }
}
