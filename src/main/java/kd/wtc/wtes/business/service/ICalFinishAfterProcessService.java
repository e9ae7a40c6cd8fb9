/*
 * Declares the callback the engine runs with its callback event once a calculation has completed.
 */
package kd.wtc.wtes.business.service;

import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;

/**
 * 引擎计算完成后的回调, 以bean名配置在项目参数 tie.init.cal.finish.callBackList 中
 */
public interface ICalFinishAfterProcessService {
    void completedCallback(TieEngineCallbackEvent callbackEvent);
}
