/*
 * Each constant carries a one-letter code: "A" for MDFY_METHOD_ADD and "B" for MDFY_METHOD_REDUCE.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 明细调整方式, type 为调整单中保存的值: 增加、减少
 */
public enum QTMdfyMethodEnum {
    MDFY_METHOD_ADD("A"),
    MDFY_METHOD_REDUCE("B");

    public final String type;

    QTMdfyMethodEnum(String type) {
        this.type = type;
    }
}
