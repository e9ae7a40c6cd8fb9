/*
 * A message produced during a calculation, with its level and text.
 */
package kd.wtc.wtes.business.core;

/**
 * 计算过程中产生的消息
 */
public interface TieMessage {
    TieMsgLevel getLevel();

    String getMessage();
}
