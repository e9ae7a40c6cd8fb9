/*
 * Carries the outcome of one period summary step: the main and detail row collections fixed at
 * construction, a replaceable status, a message list and an optional list of trim results.
 */
package kd.wtc.wtes.business.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

/**
 * 一个期间汇总步骤的结果: 合计主表行、明细行、微调结果, 以及步骤的状态和消息
 */
public class AttPeriodSpliteModel {

    private final DynamicObjectCollection mainDynamicObjects;

    private final DynamicObjectCollection detailDynamicObjects;

    /** 步骤结果状态, 默认有结果 */
    private TieStatus resultStatus = TieStatus.SUCCESS;

    /**
     * Final and created empty, with no setter; messages are added through the list that
     * getTieMessages returns, which is this same instance.
     */
    private final List<TieMessage> tieMessages = new ArrayList<>();

    /**
     * Null until setAttRecordTrimResultList runs, so readers must check for null.
     */
    private List<AttRecordTrimResult> attRecordTrimResultList;

    /**
     * Both collections are stored as given, with no null check.
     */
    public AttPeriodSpliteModel(DynamicObjectCollection mainDynamicObjects,
            DynamicObjectCollection detailDynamicObjects) {
        this.mainDynamicObjects = mainDynamicObjects;
        this.detailDynamicObjects = detailDynamicObjects;
    }

    public DynamicObjectCollection getMainDynamicObjects() {
        return mainDynamicObjects;
    }

    public DynamicObjectCollection getDetailDynamicObjects() {
        return detailDynamicObjects;
    }

    public TieStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(TieStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public List<TieMessage> getTieMessages() {
        return tieMessages;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }
}
