package kd.wtc.wtes.business.core;

/**
 * 计算变量的作用域: ENGINE 整个引擎共享, LINE 一条流水线(一个人)共享, CHAIN 一个日期的计算链内
 */
public enum VScope {
    ENGINE,
    LINE,
    CHAIN
}
