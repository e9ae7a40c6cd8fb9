/*
 * The levels a calculation message can carry: info, warning or error.
 */
package kd.wtc.wtes.business.core;

/**
 * 计算消息级别
 */
public enum TieMsgLevel {
    INFO,
    WARNING,
    ERROR
}
