/*
 * Groups the records one summary batch saves for attendance period totals: main rows, main history
 * rows, detail rows, detail history rows and trim results. The four row lists are fixed at
 * construction, while trim results are attached later through the setter.
 */
package kd.wtc.wtes.business.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;

/**
 * 一个汇总方案批次要保存的考勤期间合计: 主表、主表历史、明细、明细历史及微调结果
 */
public class AttPeriodEntity {

    private final List<DynamicObject> mainDynamicObjects;

    private final List<DynamicObject> mainHisDynamicObjects;

    private final List<DynamicObject> detailDynamicObjects;

    private final List<DynamicObject> detailHisDynamicObjects;

    /**
     * Null until setAttRecordTrimResultList is called, so readers must handle a missing trim list.
     */
    private List<AttRecordTrimResult> attRecordTrimResultList;

    /**
     * The constructor keeps the list references it is given, so later changes made by the caller
     * show through the getters.
     */
    public AttPeriodEntity(List<DynamicObject> mainDynamicObjects, List<DynamicObject> mainHisDynamicObjects,
            List<DynamicObject> detailDynamicObjects, List<DynamicObject> detailHisDynamicObjects) {
        this.mainDynamicObjects = mainDynamicObjects;
        this.mainHisDynamicObjects = mainHisDynamicObjects;
        this.detailDynamicObjects = detailDynamicObjects;
        this.detailHisDynamicObjects = detailHisDynamicObjects;
    }

    public List<DynamicObject> getMainDynamicObjects() {
        return mainDynamicObjects;
    }

    public List<DynamicObject> getMainHisDynamicObjects() {
        return mainHisDynamicObjects;
    }

    public List<DynamicObject> getDetailDynamicObjects() {
        return detailDynamicObjects;
    }

    public List<DynamicObject> getDetailHisDynamicObjects() {
        return detailHisDynamicObjects;
    }

    public List<AttRecordTrimResult> getAttRecordTrimResultList() {
        return attRecordTrimResultList;
    }

    public void setAttRecordTrimResultList(List<AttRecordTrimResult> attRecordTrimResultList) {
        this.attRecordTrimResultList = attRecordTrimResultList;
    }
}
