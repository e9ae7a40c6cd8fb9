/*
 * Combines the results of the period summary steps and steers their flow. Each step yields an
 * AttPeriodSpliteModel holding main and detail rows. getDecision maps a step's status to a
 * pointer, dealDecision keeps or drops the model and reports whether the phase goes on, and
 * isContinue uses that report to decide whether the next phase runs. Detail and main merging key
 * main rows by id across all models, so later models override earlier ones that share an id.
 */
package kd.wtc.wtes.business.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;

/**
 * 考勤期间汇总各步骤结果的合并与阶段/步骤决策
 */
public class PeriodContextUtil {

    private static final String APPEND = "&&";

    private PeriodContextUtil() {
    }

    /**
     * 深拷贝各步骤结果, 微调步骤在拷贝上处理, 不改动之前步骤的数据
     */
    public static List<AttPeriodSpliteModel> copyAttPeriodSpliteModelList(List<AttPeriodSpliteModel> models) {
        List<AttPeriodSpliteModel> copies = new ArrayList<>(models.size());
        for (AttPeriodSpliteModel model : models) {
            // Rows are copied one by one with DynamicObject.copy. The messages are added to the
            // copy's own list, while the trim result list is the same list object as the source's.
            AttPeriodSpliteModel copy = new AttPeriodSpliteModel(copyRows(model.getMainDynamicObjects()),
                    copyRows(model.getDetailDynamicObjects()));
            copy.setResultStatus(model.getResultStatus());
            copy.getTieMessages().addAll(model.getTieMessages());
            copy.setAttRecordTrimResultList(model.getAttRecordTrimResultList());
            copies.add(copy);
        }
        return copies;
    }

    private static DynamicObjectCollection copyRows(DynamicObjectCollection rows) {
        DynamicObjectCollection copy = new DynamicObjectCollection();
        for (DynamicObject row : rows) {
            copy.add(row.copy());
        }
        return copy;
    }

    /**
     * 本期明细: 按步骤顺序收集各步骤的明细, 同一人员期间同一考勤项目以后面步骤的明细为准
     */
    public static void dealDetailDynamicObjectList(List<AttPeriodSpliteModel> models,
            List<DynamicObject> detailDynamicObjects) {
        Map<Long, DynamicObject> mainMap = mainMap(models);
        Map<String, DynamicObject> detailMap = new LinkedHashMap<>();
        for (AttPeriodSpliteModel model : models) {
            for (DynamicObject detail : model.getDetailDynamicObjects()) {
                long attmainId = detail.getLong("attmain");
                DynamicObject main = mainMap.get(attmainId);
                // Details are grouped by the main row's period field, and a detail whose main is
                // missing is keyed by its attmain id instead.
                String periodKey = main == null ? String.valueOf(attmainId) : main.getString("attperattperiodid");
                // LinkedHashMap.put on an existing key replaces the value but keeps the key's
                // first position. For example, if step 1 and then step 2 both give period 7 item
                // 3, step 2's row ends up in step 1's slot.
                detailMap.put(periodKey + APPEND + detail.getLong("attitemid"), detail);
            }
        }
        detailDynamicObjects.addAll(detailMap.values());
    }

    /**
     * 本期明细所属的主表行, 按明细顺序, 每行一次
     */
    public static List<DynamicObject> getMainDysByDetail(List<DynamicObject> detailDynamicObjects,
            List<AttPeriodSpliteModel> models) {
        Map<Long, DynamicObject> mainMap = mainMap(models);
        Map<DynamicObject, Boolean> mains = new IdentityHashMap<>();
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject detail : detailDynamicObjects) {
            DynamicObject main = mainMap.get(detail.getLong("attmain"));
            // Identity dedupe is enough because the id map holds one object per id, and details
            // whose attmain is unknown add nothing.
            if (main != null && mains.put(main, Boolean.TRUE) == null) {
                result.add(main);
            }
        }
        return result;
    }

    private static Map<Long, DynamicObject> mainMap(List<AttPeriodSpliteModel> models) {
        Map<Long, DynamicObject> mainMap = new LinkedHashMap<>();
        for (AttPeriodSpliteModel model : models) {
            for (DynamicObject main : model.getMainDynamicObjects()) {
                // A main id present in several models keeps the last model's row.
                mainMap.put(main.getLong("id"), main);
            }
        }
        return mainMap;
    }

    /**
     * 步骤决策: 取该步骤位置的决策配置按结果状态决策; 没有配置时成功或排除继续下一个, 出错为ERROR
     */
    public static TiePointer getDecision(int stepIndex, List<DecisionConfig> executorDecision, TieStatus tieStatus) {
        // Decision configs are indexed by step position, and positions beyond the list use the
        // default.
        if (executorDecision != null && stepIndex < executorDecision.size()) {
            return executorDecision.get(stepIndex).decide(tieStatus);
        }
        return tieStatus == TieStatus.ERROR ? TiePointer.ERROR : TiePointer.NEXT;
    }

    /**
     * 处理步骤决策. 返回(本阶段是否继续执行后续步骤, 结果状态):
     * NEXT 收下结果继续; CONTINUE 收下结果、跳过本阶段余下步骤; BREAK 收下结果并结束汇总;
     * TERMINATE 丢弃结果并结束; ERROR 记录出错消息并结束
     */
    public static Tuple<Boolean, TieStatus> dealDecision(TiePointer tiePointer, List<AttPeriodSpliteModel> result,
            AttPeriodSpliteModel attPeriodSpliteModel, TieEngineCallbackEvent callbackEvent,
            TiePhaseConfig phaseConfig) {
        switch (tiePointer) {
            case NEXT:
                result.add(attPeriodSpliteModel);
                // The phase continues with the step's own status.
                return Tuple.of(Boolean.TRUE, attPeriodSpliteModel.getResultStatus());
            case CONTINUE:
                result.add(attPeriodSpliteModel);
                // EXCLUSION lets isContinue ask the previous phase's decision config whether the
                // next phase runs.
                return Tuple.of(Boolean.FALSE, TieStatus.EXCLUSION);
            case BREAK:
                result.add(attPeriodSpliteModel);
                // An ERROR status with the result kept makes isContinue skip all later phases.
                return Tuple.of(Boolean.FALSE, TieStatus.ERROR);
            case TERMINATE:
                return Tuple.of(Boolean.FALSE, TieStatus.ERROR);
            default:
                // ERROR and any other pointer land here: the step's messages go to the callback
                // event and its result is dropped.
                callbackEvent.getTieMessages().addAll(attPeriodSpliteModel.getTieMessages());
                return Tuple.of(Boolean.FALSE, TieStatus.ERROR);
        }
    }

    /**
     * 是否执行本阶段: 第一个阶段执行; 阶段已决定中断(BREAK/TERMINATE/ERROR)不执行; 上一阶段无结果时按其阶段决策
     */
    public static boolean isContinue(Tuple<Boolean, TieStatus> tuple, TiePointer phaseTiePointer, int phaseIndex,
            List<DecisionConfig> decisionConfigList) {
        if (phaseTiePointer == TiePointer.BREAK || phaseTiePointer == TiePointer.TERMINATE
                || phaseTiePointer == TiePointer.ERROR) {
            // A stop decided at phase level wins over any status.
            return false;
        }
        if (tuple == null) {
            return true;
        }
        TieStatus status = tuple.getValue();
        if (status == TieStatus.ERROR) {
            return false;
        }
        if (status == TieStatus.EXCLUSION && decisionConfigList != null && phaseIndex > 0
                && phaseIndex - 1 < decisionConfigList.size()) {
            TiePointer pointer = decisionConfigList.get(phaseIndex - 1).decide(status);
            return pointer == TiePointer.NEXT || pointer == TiePointer.CONTINUE;
        }
        return true;
    }

    /**
     * 出错消息, 以分号连接
     */
    public static String getErrorMsg(List<TieMessage> tieMessages) {
        // Messages below ERROR level are dropped, and a list with no error messages gives an empty
        // string.
        return tieMessages.stream().filter(message -> message.getLevel() == TieMsgLevel.ERROR)
                .map(TieMessage::getMessage).collect(Collectors.joining(";"));
    }
}
