/*
 * Configuration of one phase in a scheme, filled through the nested Builder or left at its
 * defaults by the public constructor. Steps are stored as time sequences; getStepConfigsByDate
 * picks the version valid on a date, keeps configuration order and drops sequences without a
 * version that day. getStepDecision finds the rule for a step by key first and then by position,
 * and TieLineDefault uses it after each step to route the chain. Both lists default to empty, so
 * an unbuilt phase has no steps and no decisions.
 */
package kd.wtc.wtes.business.core.scheme;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;

/**
 * 核算方案的一个阶段: 顺序、编码(阶段类型编码)、是否保存结果、步骤(时序化)及步骤的决策
 */
public class TiePhaseConfig {
    private long id;
    private String number;
    private String name;
    private int index;
    private Long phaseTypeId;
    private boolean saveFlag;
    private boolean delete;
    /**
     * TieLineDefault removes phases whose result is DISCARD from the data package after each
     * chain.
     */
    private TiePhaseRusultEnum result;
    private TieScheme planProperties;
    /**
     * Decisions for this phase's steps, matched by key and otherwise by position in this list.
     */
    private List<DecisionConfig> executorDecision = Collections.emptyList();
    /**
     * One time sequence per step, each holding dated versions of that step's configuration.
     */
    private List<TimeSeqBo<TieStepConfig>> executorProperties = Collections.emptyList();

    /**
     * Leaves number and result null and both lists empty.
     */
    public TiePhaseConfig() {
    }

    public static Builder with() {
        return new Builder();
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public Long getPhaseTypeId() {
        return phaseTypeId;
    }

    public boolean isSaveFlag() {
        return saveFlag;
    }

    public boolean isDelete() {
        return delete;
    }

    public TiePhaseRusultEnum getResult() {
        return result;
    }

    public TieScheme getPlanProperties() {
        return planProperties;
    }

    public List<DecisionConfig> getExecutorDecision() {
        return executorDecision;
    }

    public List<TimeSeqBo<TieStepConfig>> getExecutorProperties() {
        return executorProperties;
    }

    /**
     * 指定日期有效的步骤, 按配置顺序
     */
    public List<TieStepConfig> getStepConfigsByDate(LocalDate date) {
        // The number of sequences sizes the list; it is an upper bound on the result.
        List<TieStepConfig> stepConfigs = new ArrayList<>(executorProperties.size());
        for (TimeSeqBo<TieStepConfig> timeSeqBo : executorProperties) {
            // A sequence with no version on the date adds nothing. For example, with three
            // sequences where the first has expired, two steps remain and each moves up one
            // position.
            TieStepConfig stepConfig = timeSeqBo.getVersionByDate(date);
            if (stepConfig != null) {
                stepConfigs.add(stepConfig);
            }
        }
        return stepConfigs;
    }

    /**
     * 步骤的决策: 以步骤编码匹配, 没有配置时按顺序取
     */
    public DecisionConfig getStepDecision(TieStepConfig stepConfig, int stepIndex) {
        for (DecisionConfig decisionConfig : executorDecision) {
            // The first decision in list order whose key equals the step's time-sequence number,
            // when present, or the step's own number is returned.
            if ((stepConfig.hasTimeSeqInfo() && Objects.equals(decisionConfig.getKey(), stepConfig.getTimeSeqInfo().getNumber()))
                    || Objects.equals(decisionConfig.getKey(), stepConfig.getNumber())) {
                return decisionConfig;
            }
        }
        // Positional fallback: stepIndex indexes the decision list directly. With two decisions,
        // index 2 or a negative index gives null, and the caller then applies the default rule.
        return stepIndex >= 0 && stepIndex < executorDecision.size() ? executorDecision.get(stepIndex) : null;
    }

    @Override
    public String toString() {
        return "TiePhaseConfig{number='" + number + "', index=" + index + ", saveFlag=" + saveFlag + '}';
    }

    /**
     * Writes straight into a single instance, so build returns the same object each time, and
     * setters called after build still change it.
     */
    public static class Builder {
        private final TiePhaseConfig config = new TiePhaseConfig();

        public Builder id(long id) {
            config.id = id;
            return this;
        }

        public Builder number(String number) {
            config.number = number;
            return this;
        }

        public Builder name(String name) {
            config.name = name;
            return this;
        }

        public Builder index(int index) {
            config.index = index;
            return this;
        }

        public Builder phaseTypeId(Long phaseTypeId) {
            config.phaseTypeId = phaseTypeId;
            return this;
        }

        public Builder saveFlag(boolean saveFlag) {
            config.saveFlag = saveFlag;
            return this;
        }

        public Builder delete(boolean delete) {
            config.delete = delete;
            return this;
        }

        public Builder result(TiePhaseRusultEnum result) {
            config.result = result;
            return this;
        }

        public Builder planProperties(TieScheme planProperties) {
            config.planProperties = planProperties;
            return this;
        }

        public Builder executorDecision(List<DecisionConfig> executorDecision) {
            // The list is stored as given, with no copy and no null check.
            config.executorDecision = executorDecision;
            return this;
        }

        public Builder executorProperties(List<TimeSeqBo<TieStepConfig>> executorProperties) {
            config.executorProperties = executorProperties;
            return this;
        }

        public TiePhaseConfig build() {
            return config;
        }
    }
}
