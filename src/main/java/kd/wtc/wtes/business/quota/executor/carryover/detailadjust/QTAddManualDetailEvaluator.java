/*
 * Moves manually granted quota details into the current period and turns each one into a
 * duration‑enjoyment item and a standard (base) item. doEvaluate finds the calculation rule, the
 * generation config version and the config entry. They come from the first incoming data node when
 * there is one, otherwise from line‑scoped context variables keyed by indexKey; if any of the
 * three is missing, it returns an exclusion. doAddManualDetailByRule handles configured manual
 * adds, and doAddManualDetail handles pooled manual details not linked to any add config. Both
 * append to the line‑scoped detail list under indexKey, whose manual‑source entries buildItem then
 * turns into result nodes.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddData;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddModel;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTUseDateGenUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 将手工发放的额度明细放入当前期间，并生成对应的享有项和基础项。
 */
public class QTAddManualDetailEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTDetailAdjustEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {

        // Runs the two‑argument evaluation over every data node held by the context.
        return this.doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context,List<QuotaDataNodeStd> dataNodes) {
        List<QuotaAttItemValueStd> quotaAttStds = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(dataNodes)) {
            // Each node is cast to QuotaAttItemValueStd, so a node of any other type fails here
            // with a ClassCastException.
            quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            // Keeps only leaf nodes whose item instance is a duration‑enjoyment item.
            quotaAttStds = quotaAttStds.stream()
                    .filter(dataNode -> dataNode.isLeaf() && QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().getQuotaAttItemType())
                    .collect(Collectors.toList());
        }
        // 没有档案时抛出异常
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        // A missing attendance file cabinet stops the evaluation with a business exception instead
        // of continuing without file data.
        if (attFileCabinet == null) {
            throw new KDBizException(ResManager.loadKDString("没有档案信息。", "QTAddManualDetailEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        CircleRestVo circleRestVo = context.getCircleRestVo();
        if (circleRestVo == null) {
            throw new KDBizException(ResManager.loadKDString("没有期间循环配。", "QTPrePeriodDetailsEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        // The period index and cycle set id, together with the file bid and quota type, identify
        // this period's detail pool and form indexKey.
        int periodNum = circleRestVo.getIndex();
        long cycSet = circleRestVo.getCycSetId();
        Long qtTypeId = context.getQuotaTypeId();
        LocalDate chainDate = context.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // indexKey is used three ways: as the variable name of the line detail list, and, with the
        // "rule" and "configEntry" prefixes, as the names of the rule and config entry variables.
        String indexKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtTypeId, cycSet, periodNum);
        QTCalRule qtCalRule;
        QTGenConfig qtGenConfig = null;
        QTGenConfigEntry qtGenConfigEntry;
        if (!CollectionUtils.isEmpty(dataNodes)) {
            // This uses the first node of the unfiltered dataNodes list, not of the filtered
            // enjoyment list.
            QuotaAttItemValueStd std = (QuotaAttItemValueStd) dataNodes.get(0);
            qtCalRule = (QTCalRule) std.getMatchedRule();
            // When data nodes exist, the chain date passed on to buildItem becomes that node's org
            // end day rather than the context chain date.
            chainDate = std.getAttItemInstance().getOrgEndDay();
            // The generation config version is chosen by the node's org end day, and the entry is
            // looked up by the node's detail id.
            qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(std.getAttItemInstance().getOrgEndDay());
            qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(std.getAttItemInstance().getQtDetailId());
        } else {
            String ruleKey = "rule" + indexKey;
            String entryKey = "configEntry" + indexKey;
            // Without data nodes, the rule and entry are read from line‑scoped variables, and the
            // config version is picked by the context chain date.
            qtCalRule = (QTCalRule) context.getVariable(ruleKey, VScope.LINE);
            if (qtCalRule != null) {
                qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(context.getChainDate());
            }
            qtGenConfigEntry = (QTGenConfigEntry) context.getVariable(entryKey, VScope.LINE);
        }
        // All of rule, config version and entry are needed to build items; if any is null, the
        // else branch returns an INFO‑level exclusion.
        if (qtCalRule != null && qtGenConfig != null && qtGenConfigEntry != null) {
            QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
            if (circleRestVo == null) {
                throw new KDBizException(ResManager.loadKDString("没有期间循环配。", "QTDurationDeductionEvaluator_2", "wtc-wtes-business", new Object[0]));
            }
            // 获取当前期间额度池中的明细
            List<QTLineDetail> qtLineDetailList = qtPoolHolder.getQtPoolByFileBoId(attFileModel.getBid(), periodNum, qtTypeId);
            // Only details whose source code equals MANUAL_GIVE are kept for processing here.
            List<QTLineDetail> manualDetails = qtLineDetailList.stream().filter(detail -> {
                return QuotaDetailType.MANUAL_GIVE.getCode().equals(detail.getSource());
            }).collect(Collectors.toList());

            List<QuotaDetailAddModel> quotaDetailAddModels = new ArrayList();
            // 获取手工新增的额度明细配置
            QuotaDetailAddData quotaDetailAddData = context.getInitParamMust("QT_ADD", QuotaDetailAddData.class);
            if (quotaDetailAddData != null)
                quotaDetailAddModels = quotaDetailAddData.getModelByBoidAndQuotaTypeId(attFileModel.getBid(), qtTypeId);

            // The line‑scoped list collects the details for this period; new and refreshed details
            // are appended to it below.
            List<QTLineDetail> qtLineDetails = (List) context.getVariable(indexKey, VScope.LINE);
            if (manualDetails == null) {
                manualDetails = new ArrayList();
            }
            if (qtLineDetails == null) {
                // When no list exists yet, an empty one is created and stored under indexKey
                // before anything is added.
                qtLineDetails = new ArrayList();
                context.setVariable(indexKey, qtLineDetails, VScope.LINE);
            }

            List<QuotaDataNode> quotaDataNodeList = new ArrayList();
            if (WTCCollections.isNotEmpty(quotaDetailAddModels)) {
                // One id is generated per add config in a single batch, and ids[index] belongs to
                // the config at the same index.
                long[] ids = IDService.get().genLongIds(quotaDetailAddModels.size());
                for (int index = 0; index < quotaDetailAddModels.size(); index++) {
                    this.doAddManualDetailByRule(quotaDetailAddModels.get(index), ids[index], manualDetails, qtLineDetails, context, qtCalRule);
                }
            }
            // Pool manual details with add id 0 are not tied to any add config. Those tied to a
            // config whose generation start falls outside the period are neither refreshed nor
            // carried over.
            List<QTLineDetail> noAddByRules = manualDetails.stream().filter(qt -> qt.getQtDetailAddId() == 0L).collect(Collectors.toList());
            if (!WTCCollections.isEmpty(noAddByRules)) {
                this.doAddManualDetail(noAddByRules, qtLineDetails, context);
            }

            // The whole line list is filtered again by source, so manual details already present
            // before this evaluator also become items.
            List<QTLineDetail> curManualLineDetails = qtLineDetails.stream().filter(detail -> {
                return QuotaDetailType.MANUAL_GIVE.getCode().equals(detail.getSource());
            }).collect(Collectors.toList());

            if (!WTCCollections.isEmpty(curManualLineDetails)) {
                this.buildItem(quotaDataNodeList, curManualLineDetails, qtGenConfig, qtGenConfigEntry, context, qtCalRule, chainDate);
            }
            // The result is success even when no detail qualified; the node list is then empty.
            return QuotaDataResultStd.success(quotaDataNodeList);
        } else {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有规则。", "QTPrePeriodDetailsEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
    }

    /**
     * qtLineDetailList holds the pooled manual details and newQtLineDetails is the line list that
     * receives the refreshed or created detail.
     */
    private void doAddManualDetailByRule(QuotaDetailAddModel quotaDetailAddModel, Long id, List<QTLineDetail> qtLineDetailList, List<QTLineDetail> newQtLineDetails, QuotaContextStd context, QTCalRule qtCalRule) {
        Date genEndDate = context.getCircleRestVo().getEndDate();
        Date startDate = context.getCircleRestVo().getStartDate();
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");

        // important attr
        long manualDetailId = quotaDetailAddModel.getId();
        Date geneStartDate = quotaDetailAddModel.getGeneStartDate();
        // 生成开始日期不在当前期间内时跳过
        if (geneStartDate.compareTo(startDate) < 0 || geneStartDate.compareTo(genEndDate) > 0) {
            return;
        }

        // important attr
        BigDecimal value = quotaDetailAddModel.getValue();
        // Use start and end dates are derived from the generation start, the period end and the
        // rule.
        Map<String, Date> map = QTUseDateGenUtils.getUseDate(geneStartDate, genEndDate, context, qtCalRule);
        Date useStartDate = map.get("startDate");
        Date useEndDate = map.get("endDate");
        // A use start later than the use end is a configuration error and aborts the evaluation.
        if (useStartDate.after(useEndDate)) throw new KDBizException(ResManager.loadKDString("配置的使用结束时间早于使用时间，请检查【考勤档案】下【定额方案】内的【定额使用配置】的配置项。", "QTAvailableTimeEvaluator_3", "wtc-wtes-business", new Object[0]));

        for (QTLineDetail qtLineDetail : qtLineDetailList) {
            // Only the first pooled detail carrying this add config id is reused. It is reset to
            // the configured value, and the method returns without building a second detail.
            if (qtLineDetail.getQtDetailAddId() == manualDetailId) {
                // The current id is remembered before the new id replaces it below.
                qtLineDetail.rememberOriginalId();
                qtLineDetail.clearNoGenValue();
                qtLineDetail.setGenValue(value);
                qtLineDetail.setOwnValue(value);
                qtLineDetail.setUsableValue(value);
                qtLineDetail.setGenStartDate(geneStartDate);
                qtLineDetail.setGenEndDate(genEndDate);
                qtLineDetail.setUseStartDate(useStartDate);
                qtLineDetail.setUseEndDate(useEndDate);
                qtLineDetail.setQtDetailAddId(manualDetailId);
                this.setDpConvert(qtDetailAdjustTable, qtLineDetail, quotaDetailAddModel.isDpConvert());
                newQtLineDetails.add(qtLineDetail);
                // The id can be set after the add because the same object was added to the list.
                qtLineDetail.setId(id);
                return;
            }
        }

        CircleRestVo circleRestVo = context.getCircleRestVo();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // With no matching pooled detail, a new one is built whose generated, owned and usable
        // values all equal the configured value.
        QTLineDetail qtLineDetail = new QTLineDetail();
        // base attr
        qtLineDetail.setCreateTime(new Date());
        qtLineDetail.setGenValue(value);
        qtLineDetail.setOwnValue(value);
        qtLineDetail.setUsableValue(value);

        // own attr
        qtLineDetail.setUseStartDate(useStartDate);
        qtLineDetail.setUseEndDate(useEndDate);
        qtLineDetail.setAttFileBoId(attFileModel.getBid());
        qtLineDetail.setAttFileVid(attFileModel.getId());
        qtLineDetail.setQtTypeId(context.getQuotaTypeId());
        qtLineDetail.setpCycleId(circleRestVo.getCycSetId());
        qtLineDetail.setPeriodNum(circleRestVo.getIndex());
        // This second call replaces the quota type set two lines above with the add config's quota
        // type.
        qtLineDetail.setQtTypeId(quotaDetailAddModel.getQtTypeId());
        qtLineDetail.setGenStartDate(geneStartDate);
        qtLineDetail.setGenEndDate(genEndDate);
        qtLineDetail.setQtDetailAddId(manualDetailId);
        // Marking the source as MANUAL_GIVE is what lets buildItem pick this detail up from the
        // line list.
        qtLineDetail.setSource(QuotaDetailType.MANUAL_GIVE.code);
        qtLineDetail.setOrgId(attFileModel.getOrgId());
        // A new detail takes the add config's convert flag directly; the adjust table is not
        // consulted.
        qtLineDetail.setDpConvert(quotaDetailAddModel.isDpConvert());
        qtLineDetail.setId(id);
        newQtLineDetails.add(qtLineDetail);
    }

    /**
     * Carries pooled manual details that are not linked to an add config into the line list, with
     * fresh ids generated in one batch.
     */
    private void doAddManualDetail(List<QTLineDetail> qtLineDetailList, List<QTLineDetail> newQtLineDetails, QuotaContextStd context) {
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        long[] ids = IDService.get().genLongIds(qtLineDetailList.size());
        for (int index = 0; index < qtLineDetailList.size(); index++) {
            QTLineDetail qtLineDetail = qtLineDetailList.get(index);
            // The owned value is reset to the generated value before the other noGen values are
            // cleared.
            qtLineDetail.setOwnValue(qtLineDetail.getGenValue());
            qtLineDetail.rememberOriginalId();
            qtLineDetail.clearNoGenValue();
            this.setDpConvert(qtDetailAdjustTable, qtLineDetail, qtLineDetail.isDpConvert());
            // The use dates are restored from the stored original dates only when those are
            // present; otherwise the current dates stay.
            if (qtLineDetail.getOrignUseStartDate() != null) {
                qtLineDetail.setUseStartDate(qtLineDetail.getOrignUseStartDate());
            }
            if (qtLineDetail.getOrignEndStartDate() != null) {
                qtLineDetail.setUseEndDate(qtLineDetail.getOrignEndStartDate());
            }
            qtLineDetail.setId(ids[index]);
            newQtLineDetails.add(qtLineDetail);
        }
    }

    /**
     * Builds nodes only when a config version exists. Item specs are looked up by the entry's
     * enjoy and result item bids at the context chain date, not at the chainDate argument.
     */
    private void buildItem(List<QuotaDataNode> quotaDataNodeList, List<QTLineDetail> currManualLineDetails, QTGenConfig qtGenConfig, QTGenConfigEntry qtGenConfigEntry, QuotaContextStd context, QTCalRule qtCalRule, LocalDate chainDate) {
        if (qtGenConfig != null) {
            AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(), context.getChainDate());
            AttItemSpec standardAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getResultAttItem(), context.getChainDate());
            CircleRestVo circleRestVo = context.getCircleRestVo();
            for (int index = 0; index < currManualLineDetails.size(); ++index) {
                QTLineDetail qtLineDetail = currManualLineDetails.get(index);
                if (qtLineDetail != null) {
                    // The enjoyment item carries the detail's owned value in the enjoy item's
                    // unit, the period index and assign date, and the detail's generation, use and
                    // cross dates.
                    QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), attItemSpec, qtLineDetail.getOwnValue(), AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.MANUAL_GIVE, qtLineDetail.getQtTypeId(), qtGenConfig.getCycSet(), circleRestVo.getIndex(), circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
                    quotaAttItemInstance.setStatus(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()));
                    quotaAttItemInstance.setOrgEndDay(chainDate);
                    quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
                    quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
                    // The entry is registered under the detail bid so that a later lookup of the
                    // entry by this detail id finds it.
                    qtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), qtGenConfigEntry);
                    QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
                    attItemValue.setMatchedRule(qtCalRule);
                    // A nonzero add id links the item to its add config record as the evaluation
                    // rule.
                    if (qtLineDetail.getQtDetailAddId() != 0) {
                        attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtLineDetail.getQtDetailAddId(), "wtte_quotadetailadd"));
                    }
                    // 基础项
                    QuotaAttItemInstance standardAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), standardAttItemSpec, qtLineDetail.getOwnValue(), AttitemUnitEnum.of(standardAttItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.MANUAL_GIVE, qtLineDetail.getQtTypeId(), qtGenConfig.getCycSet(), circleRestVo.getIndex(), circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
                    standardAttItemInstance.setStatus(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()));
                    standardAttItemInstance.setOrgEndDay(chainDate);
                    standardAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
                    standardAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
                    QuotaAttItemValue standardAttItemValue = QuotaAttItemValue.builder().attItemInstance(standardAttItemInstance).build();
                    standardAttItemValue.setMatchedRule(qtCalRule);
                    if (qtLineDetail.getQtDetailAddId() != 0) {
                        standardAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtLineDetail.getQtDetailAddId(), "wtte_quotadetailadd"));
                    }
                    // Nodes are added in pairs, enjoyment item first, so two details yield four
                    // nodes.
                    quotaDataNodeList.add(attItemValue);
                    quotaDataNodeList.add(standardAttItemValue);
                }
            }
        }
    }

    /**
     * Chooses the detail's convert flag. If the table's per‑detail map is null, or has no entry
     * for the detail bid, oldIsConvert is kept; otherwise the table's value wins. For example,
     * with a map of {5: true}, a detail with bid 5 and an old flag of false ends up true.
     */
    private void setDpConvert(QTDetailAdjustTable qtDetailAdjustTable, QTLineDetail qtLineDetail, boolean oldIsConvert) {
        if (qtDetailAdjustTable.getDetailConvertById() == null) {
            qtLineDetail.setDpConvert(oldIsConvert);
            return;
        }

        Boolean isConvert = qtDetailAdjustTable.getDetailConvertById().get(qtLineDetail.getBid());
        if (isConvert == null) {
            qtLineDetail.setDpConvert(oldIsConvert);
            return;
        }

        qtLineDetail.setDpConvert(isConvert);
    }
}
