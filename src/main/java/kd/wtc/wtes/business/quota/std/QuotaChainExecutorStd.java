/*
 * The standard quota chain. execute runs, in order, every phase of the quota scheme and every
 * step valid on the chain date; each step's evaluator gets the chain context and the leaf nodes
 * produced so far, and the nodes it returns join the context while their parents stop being
 * leaves. The step's status (success, exclusion, or error when the exclusion message is an
 * ERROR) goes through the phase's step decision, by default NEXT unless it is an error:
 * CONTINUE skips the rest of the phase, BREAK ends the chain with its nodes, TERMINATE ends it
 * without nodes (an exclusion), ERROR ends it as an error and passes the message to the line
 * exporter. The bean is reused, so execute starts from a clean state.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * Callers set the collaborators through the setters, then call execute; makeDataPackage and the
 * three is* queries read the dataNodes and status left by the latest execute on this same
 * instance.
 */
public class QuotaChainExecutorStd<T extends IQuotaDataNode<T>> implements QuotaChainExecutor<T> {

    /**
     * Every normal return from execute sets SUCCESS, ERROR or EXCLUSION, so NEW is seen only
     * before the first run, and then all three is* queries return false.
     */
    private enum ChainStatus {
        NEW, SUCCESS, ERROR, EXCLUSION
    }

    private LocalDate chainDate;
    private Map<String, Object> engineVariable;
    private Map<String, Object> lineVariable;
    private Map<String, Object> initParams;
    private IQuotaLineExporter lineExporter;
    private AttPersonRange attSubjectEntry;
    private QuotaRequest quotaRequest;
    private TieScheme quotaScheme;
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    private QuotaIdService idService;
    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    private CircleRestVo circleRestVo;
    private Long quotaTypeId;
    private ChainStatus status = ChainStatus.NEW;
    /**
     * Every node produced in the chain, in production order; a node stays here after it stops
     * being a leaf, so makeDataPackage exports the whole tree, not only the leaves.
     */
    private List<QuotaDataNode> dataNodes = new ArrayList<>(0);

    @Override
    public void execute() {
        status = ChainStatus.NEW;
        dataNodes = new ArrayList<>(16);
        // A new context per run keeps chain-scope variables private to this chain, while non-null
        // engine and line maps are handed over as they are, so values steps store in those scopes
        // stay visible to later chains sharing the maps.
        QuotaContextStd context = new QuotaContextStd(attSubjectEntry, quotaTypeId, circleRestVo, chainDate,
                initParams, engineVariable, lineVariable);
        // Without a scheme no step runs and the chain ends as a success with no nodes.
        if (quotaScheme != null) {
            for (TiePhaseConfig phaseConfig : quotaScheme.getPhaseProperties()) {
                // The index restarts at 0 in every phase and counts only the steps valid on
                // chainDate, so the phase decision is looked up by position among those steps.
                int stepIndex = 0;
                for (TieStepConfig stepConfig : phaseConfig.getStepConfigsByDate(chainDate)) {
                    QuotaEvaluatorStd evaluator = stepExecutorUnitFactory.createEvaluator(stepConfig);
                    // Evaluators see only current leaves: if step 1 yields A and step 2 yields B
                    // with parent A, step 3 receives only B, though A stays in dataNodes and in
                    // the context.
                    QuotaDataResultStd result = evaluator.doEvaluate(context, leafNodes());
                    QuotaMessageStd message = result.getMessage();
                    // A failed result with no message, or with a level other than ERROR, counts as
                    // an exclusion.
                    TieStatus stepStatus = result.isSuccess() ? TieStatus.SUCCESS
                            : message != null && message.getMsgLevel() == QuotaMsgLevel.ERROR ? TieStatus.ERROR : TieStatus.EXCLUSION;
                    TiePointer pointer = PeriodContextUtil.getDecision(stepIndex++, phaseConfig.getExecutorDecision(), stepStatus);
                    // An error stops the chain before this step's nodes are taken; nodes from
                    // earlier steps stay in dataNodes.
                    if (pointer == TiePointer.ERROR) {
                        if (message != null) {
                            // No alarm is raised when an error decision comes with a null message,
                            // as for a result that has none.
                            lineExporter.alarm(message.getMsgLevel(), message.getMessage());
                        }
                        status = ChainStatus.ERROR;
                        return;
                    }
                    if (pointer == TiePointer.TERMINATE) {
                        // Drops the nodes of every earlier step too, so makeDataPackage of an
                        // excluded chain yields an empty node list.
                        dataNodes = new ArrayList<>(0);
                        status = ChainStatus.EXCLUSION;
                        return;
                    }
                    // Nodes are taken for NEXT, BREAK and CONTINUE alike, so the output of the
                    // step that breaks or skips the phase is kept.
                    takeNodes(result.getDataNodes(), context);
                    if (pointer == TiePointer.BREAK) {
                        status = ChainStatus.SUCCESS;
                        return;
                    }
                    if (pointer == TiePointer.CONTINUE) {
                        // Leaves only this phase's step loop; the following phases still run.
                        break;
                    }
                }
            }
        }
        status = ChainStatus.SUCCESS;
    }

    private void takeNodes(List<QuotaDataNode> stepNodes, QuotaContextStd context) {
        for (QuotaDataNode node : stepNodes) {
            // Parents are marked before the new nodes are added, so nodes from earlier steps that
            // a new node names as parent leave the leaf set, while the new nodes keep the leaf
            // flag their evaluator gave them.
            for (QuotaDataNode parent : node.getParents()) {
                parent.setLeaf(false);
            }
        }
        dataNodes.addAll(stepNodes);
        // The context gets the same nodes so evaluators can reach all of them, leaves or not,
        // through getAllDataNodes.
        context.addDataNodes(stepNodes);
    }

    private List<QuotaDataNodeStd> leafNodes() {
        List<QuotaDataNodeStd> leaves = new ArrayList<>(dataNodes.size());
        // Rebuilt from dataNodes before each step, so the leaves are in production order.
        for (QuotaDataNode node : dataNodes) {
            if (node.isLeaf()) {
                leaves.add(node);
            }
        }
        return leaves;
    }

    @Override
    @SuppressWarnings("unchecked")
    public QuotaDataPackage<T> makeDataPackage() {
        List<T> nodes = new ArrayList<>(dataNodes.size());
        for (QuotaDataNode node : dataNodes) {
            // With no wrapper the node is returned as T by an unchecked cast, so T must then be a
            // type the nodes already have.
            nodes.add(dataNodeWrapper == null ? (T) node : dataNodeWrapper.wrap(node));
        }
        // Needs quotaRequest and attSubjectEntry to be set; the package carries the request
        // version and the subject's current chain attendance file info with the nodes.
        return new QuotaDataPackage<>(quotaRequest.getVersion(), attSubjectEntry, attSubjectEntry.getCurrentChainAttFileInfo(),
                quotaTypeId, circleRestVo, chainDate, nodes);
    }

    @Override
    public boolean isSuccess() {
        return status == ChainStatus.SUCCESS;
    }

    @Override
    public boolean isError() {
        return status == ChainStatus.ERROR;
    }

    @Override
    public boolean isExclusion() {
        return status == ChainStatus.EXCLUSION;
    }

    @Override
    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    @Override
    public LocalDate getChainDate() {
        return chainDate;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    @Override
    public void setLineExporter(IQuotaLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public void setAttSubjectEntry(AttPersonRange attSubjectEntry) {
        this.attSubjectEntry = attSubjectEntry;
    }

    @Override
    public void setLineVariable(Map<String, Object> lineVariable) {
        this.lineVariable = lineVariable;
    }

    @Override
    public void setQuotaRequest(QuotaRequest quotaRequest) {
        this.quotaRequest = quotaRequest;
    }

    @Override
    public void setQuotaScheme(TieScheme quotaScheme) {
        this.quotaScheme = quotaScheme;
    }

    @Override
    public TieScheme getQuotaScheme() {
        return quotaScheme;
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
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    @Override
    public void setCircleRestVo(CircleRestVo circleRestVo) {
        this.circleRestVo = circleRestVo;
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    @Override
    public void setQoutaTypeId(Long quotaTypeId) {
        this.quotaTypeId = quotaTypeId;
    }
}
