/*
 * Lets a running calculation object be asked to stop.
 */
package kd.wtc.wtes.business.core;

/**
 * 可终止的计算对象
 */
public interface TieTerminable {
    void terminate();
}
