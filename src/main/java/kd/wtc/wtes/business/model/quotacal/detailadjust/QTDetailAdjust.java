/*
 * Serializable, mutable bean for one process adjustment of a quota detail: the file bo and detail
 * it targets, the modify method code, the value, and when it was created.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 一条额度明细的过程调整记录: 调整的明细(明细bid)、方式(QTMdfyMethodEnum 的 type)、调整值和创建时间
 */
public class QTDetailAdjust implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive ids read as 0 until set.
     */
    private long id;
    /** 考勤档案bid */
    private long attFileBoId;
    /** 调整的额度明细bid */
    private long qtDetailId;
    /**
     * A method code string; nothing here checks that it is a known code.
     */
    private String mdfyMethod;
    private BigDecimal mdfyValue;
    /**
     * QTDetailAdjustTable keeps records in their input order and does not sort them by this time.
     */
    private Date createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtDetailId() {
        return qtDetailId;
    }

    public void setQtDetailId(long qtDetailId) {
        this.qtDetailId = qtDetailId;
    }

    public String getMdfyMethod() {
        return mdfyMethod;
    }

    public void setMdfyMethod(String mdfyMethod) {
        this.mdfyMethod = mdfyMethod;
    }

    public BigDecimal getMdfyValue() {
        return mdfyValue;
    }

    public void setMdfyValue(BigDecimal mdfyValue) {
        this.mdfyValue = mdfyValue;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
