/*
 * Contract for loading one kind of rule by id for a calculation range. Each implementation returns
 * a map from rule id to that rule's time-sequenced versions.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;

/**
 * 一类规则(以规则实体编码区分)的初始化器: 按规则id加载计算日期范围内的规则版本
 */
public interface IRuleInitializer {
    Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> initRule(Set<Long> ruleIds, InitParam initParamRequest);
}
