/*
 * Rule-engine configuration of one scene plan version: the business unit number and strategy id
 * sent to the rule service, and the filter conditions whose parameters name the input fields.
 */
package kd.wtc.wtes.business.ruleengine;

import java.util.List;

import kd.wtc.wtes.business.model.access.AccessDto;

public class RuleEngineConf {

    private final String buNumber;

    private final Long strategyId;

    private final List<AccessDto> filterConditionDtoList;

    public RuleEngineConf(String buNumber, Long strategyId, List<AccessDto> filterConditionDtoList) {
        this.buNumber = buNumber;
        this.strategyId = strategyId;
        this.filterConditionDtoList = filterConditionDtoList;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public Long getStrategyId() {
        return strategyId;
    }

    public List<AccessDto> getFilterConditionDtoList() {
        return filterConditionDtoList;
    }
}
