package kd.wtc.wtes.common.enums;

/**
 * 单据时间段的类型
 */
public enum BillTimeBucketType {
    /** 整张单据 */
    BILL,
    /** 单据按班次拆分后的一段 */
    BILL_ONE_SHIFT
}
