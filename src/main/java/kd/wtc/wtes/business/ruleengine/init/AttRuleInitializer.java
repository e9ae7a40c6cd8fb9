/*
 * Builds attendance rule time sequences for the given rule IDs through the AttPlanInitService
 * singleton. It uses the attendance period table stored in the init params under "ATT_PERIOD".
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;

/**
 * 考勤规则对象初始化器
 *
 */
public class AttRuleInitializer implements IRuleInitializer {
    /**
     * 构造规则实例对象
     *
     * @param ruleIds              规则ID
     * @param initParamRequest     入参请求
     * @return 规则ID与规则时序对象的映射
     */
    @Override
    public Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest) {
        AttPeriodTable attPeriodTable = (AttPeriodTable)initParamRequest.getInitParams().get("ATT_PERIOD");
        // The window starts at the earliest attendance period begin date rather than the request
        // start date, so versions valid before the request start but within that period are also
        // covered.
        return AttPlanInitService.getInstance().buildRule(ruleIds, attPeriodTable.getMinAttPeriodBeginDate(), initParamRequest.getEndDate());
    }

}
