package kd.wtc.wtes.business.core;

/**
 * 一个计算步骤(或阶段)的结果状态
 */
public enum TieStatus {
    /** 有结果 */
    SUCCESS,
    /** 无结果(被排除) */
    EXCLUSION,
    /** 出错 */
    ERROR
}
