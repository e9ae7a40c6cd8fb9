/*
 * Hands out loggers for the calculation engine by delegating to LogFactory.getLog for the given
 * class; the private constructor prevents instances.
 */
package kd.wtc.wtes.business.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 计算引擎的日志工厂
 */
public final class TieLogFactory {
    private TieLogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return LogFactory.getLog(clazz);
    }
}
