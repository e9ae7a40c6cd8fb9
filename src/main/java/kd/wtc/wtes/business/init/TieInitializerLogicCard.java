/*
 * Supplies valid-punch data for calculation: init hands the whole request to a new LogicCardData
 * and reports it as a success. Any work or exception therefore happens in that constructor, and
 * the result is labelled with ContextUtil.LOGIC_CARD.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 考勤核算-有效打卡初始化: 计算人员在日期范围内的有效打卡(多次卡 wtpm_multicard、单次卡 wtpm_oncecard), 按人员和班次归属日期
 */
public class TieInitializerLogicCard implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        return InitParamResult.success(new LogicCardData(initRequest));
    }

    @Override
    public String category() {
        return ContextUtil.LOGIC_CARD;
    }
}
