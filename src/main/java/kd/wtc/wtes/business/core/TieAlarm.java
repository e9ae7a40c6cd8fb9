/*
 * Lets calculation code raise a message at a given level.
 */
package kd.wtc.wtes.business.core;

/**
 * 报警: 把消息交给导出器
 */
public interface TieAlarm {
    void alarm(TieMsgLevel msgLevel, String msg);
}
