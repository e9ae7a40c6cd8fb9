/*
 * Record of one period adjustment made to a person's attendance file: its type, the period and
 * item it touches, the target item used when moving value, the adjustment value, and the revision
 * it came from. Every field is set once by the constructor and read through getters. None is
 * checked, so any may be null.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;

/**
 * 一条考勤期间微调记录(跨天调整 trim / 重置 reset / 移类 move)
 */
public class AttRecordAdjust {

    /** 微调记录ID */
    private Long id;

    /** 微调类型: trim / reset / move */
    private String adjustType;

    /** 考勤人员ID */
    private Long personId;

    /** 考勤档案BOID */
    private Long attFileBoId;

    /** 微调的考勤期间ID */
    private Long attPeriodId;

    /** 微调(移类时为转出)的考勤项目BOID */
    private Long attItemId;

    /** 移类时转入的考勤项目BOID */
    private Long bemoveItemId;

    /** 微调值 */
    private BigDecimal valueUpdate;

    /** 微调所在的修订记录ID */
    private Long revisionId;

    /**
     * Arguments are stored as given. AttRecordTrimData matches adjustType by exact string, so its
     * case must match the type asked for.
     */
    public AttRecordAdjust(Long id, String adjustType, Long personId, Long attFileBoId, Long attPeriodId,
            Long attItemId, Long bemoveItemId, BigDecimal valueUpdate, Long revisionId) {
        this.id = id;
        this.adjustType = adjustType;
        this.personId = personId;
        this.attFileBoId = attFileBoId;
        this.attPeriodId = attPeriodId;
        this.attItemId = attItemId;
        this.bemoveItemId = bemoveItemId;
        this.valueUpdate = valueUpdate;
        this.revisionId = revisionId;
    }

    public Long getId() {
        return id;
    }

    public String getAdjustType() {
        return adjustType;
    }

    public Long getPersonId() {
        return personId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public Long getBemoveItemId() {
        return bemoveItemId;
    }

    public BigDecimal getValueUpdate() {
        return valueUpdate;
    }

    public Long getRevisionId() {
        return revisionId;
    }
}
