package kd.wtc.wtes.business.core.chain;

/**
 * 步骤/阶段决策后的去向
 */
public enum TiePointer {
    /** 继续下一个步骤 */
    NEXT,
    /** 跳过本阶段余下的步骤, 继续下一个阶段 */
    CONTINUE,
    /** 结束当天的计算, 已有结果照常提交 */
    BREAK,
    /** 结束当天的计算, 不提交结果 */
    TERMINATE,
    /** 当天计算出错, 流水线中断 */
    ERROR
}
