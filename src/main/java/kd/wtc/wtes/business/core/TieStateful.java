/*
 * Exposes the current TieState of a calculation object.
 */
package kd.wtc.wtes.business.core;

/**
 * 有状态的计算对象
 */
public interface TieStateful {
    TieState getState();
}
