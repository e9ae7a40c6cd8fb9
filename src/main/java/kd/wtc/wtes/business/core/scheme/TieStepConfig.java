/*
 * One calculation step as a time-sequenced version, with unit type, optional filter name,
 * evaluator name, owning phase config, name, number and account type. It is built through a
 * self-typed builder whose check asserts a non-blank evaluator name, and BuilderImpl is the only
 * concrete builder. getIndex finds the step's position among its phase's steps for a given date.
 */
package kd.wtc.wtes.business.core.scheme;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;

/**
 * 时序化
 *
 */
public class TieStepConfig extends AbstractTimeSeqVersion {

    private String tieUnitType;
    /**
     * Marked nullable, so it may be absent; toString then prints it as 'null'.
     */
    @Nullable private String filterName;
    private String evaluatorName;

    private TiePhaseConfig phaseProperties;
    private String name;
    private String number;

    private String accountType;

    /**
     * Copies only the fields that exist on the step; checkerName stays on the builder.
     */
    protected TieStepConfig(TieStepConfig.Builder<?, ?> builder) {
        super(builder);
        this.tieUnitType = builder.tieUnitType;
        this.filterName = builder.filterName;
        this.evaluatorName = builder.evaluatorName;
        this.phaseProperties = builder.phaseProperties;
        this.name = builder.name;
        this.accountType = builder.accountType;
        this.number = builder.number;
    }

    public static TieStepConfig.Builder<?, ?> withTimeSeq(final TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    public static TieStepConfig.Builder<?, ?> withNonTimeSeq(long id, final String number) {
        return new BuilderImpl(id, number);
    }

    public String getName() {
        return name;
    }

    public String getTieUnitType() {
        return tieUnitType;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getEvaluatorName() {
        return evaluatorName;
    }

    public TiePhaseConfig getPhaseProperties() {
        return phaseProperties;
    }

    public String getAccountType() {
        return accountType;
    }


    /**
     * Returns this class's own number field, which is set only through the overridden
     * Builder.number. The number given to withNonTimeSeq goes to the base builder instead, so this
     * returns null unless number(...) was called.
     */
    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 本步骤在所属阶段当日步骤列表中的顺序
     * 从0开始，找不到时返回-1
     */
    public byte getIndex(LocalDate inDate) {
        // Matches by equals against the phase's step list for inDate, so the third step returns 2.
        // The byte cast wraps positions above 127; for example, 200 becomes -56.
        List<TieStepConfig> stepConfigs = getPhaseProperties().getStepConfigsByDate(inDate);
        for (int i = 0; i < stepConfigs.size(); i++) {
            if (this.equals(stepConfigs.get(i))) {
                return (byte) i;
            }
        }
        return -1;
    }

    /**
     * Omits name, phase, account type and checker name.
     */
    @Override
    public String toString() {
        return "TieStepConfig{" +
                "id='" + getId() + '\'' +
                ", number='" + getNumber() + '\'' +
                ", tieUnitType='" + tieUnitType + '\'' +
                ", filterName='" + filterName + '\'' +
                ", evaluatorName='" + evaluatorName + '\'' +
                '}';
    }

    private static class BuilderImpl extends Builder<TieStepConfig, BuilderImpl> {
        protected BuilderImpl(final TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected BuilderImpl(long id, final String number) {
            super(id, number);
        }

        @Override
        protected BuilderImpl self() {
            return this;
        }

        /**
         * Only delegates to Builder.check, so the non-blank evaluatorName rule applies unchanged.
         */
        @Override
        protected void check() {
            super.check();
        }

        @Override
        public TieStepConfig building() {
            return new TieStepConfig(this);
        }
    }

    /**
     * Chained setters and plain JavaBean setters write the same fields, so either style can fill
     * the builder before building.
     */
    public abstract static class Builder<E extends TieStepConfig, B extends Builder<E, B>> extends AbstractTimeSeqVersion.Builder<E, B> {

        private String name;
        private String number;

        private String tieUnitType;
        private String filterName;
        private String evaluatorName;

        private String checkerName;
        private TiePhaseConfig phaseProperties;
        private String accountType;


        protected Builder(final TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, final String number) {
            super(id, number);
        }

        public B name(final String name) {
            this.name = name;
            return self();
        }

        /**
         * Stores into this builder's own field without calling the base setter; the TieStepConfig
         * constructor reads this field.
         */
        @Override
        public B number(String number) {
            this.number = number;
            return self();
        }

        public B tieUnitType(String tieUnitType) {
            this.tieUnitType = tieUnitType;
            return self();
        }

        public B filterName(String filterName) {
            this.filterName = filterName;
            return self();
        }
        public B evaluatorName(String evaluatorName) {
            this.evaluatorName = evaluatorName;
            return self();
        }

        /**
         * Kept on the builder and shown in its toString, but not read by the TieStepConfig
         * constructor.
         */
        public B checkerName(String checkerName) {
            this.checkerName = checkerName;
            return self();
        }

        public B phaseProperties(final TiePhaseConfig phaseProperties) {
            this.phaseProperties = phaseProperties;
            return self();
        }

        public B accountType(final String accountType) {
            this.accountType = accountType;
            return self();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTieUnitType() {
            return tieUnitType;
        }

        public void setTieUnitType(String tieUnitType) {
            this.tieUnitType = tieUnitType;
        }

        public String getFilterName() {
            return filterName;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public String getEvaluatorName() {
            return evaluatorName;
        }

        public void setEvaluatorName(String evaluatorName) {
            this.evaluatorName = evaluatorName;
        }

        public String getCheckerName() {
            return checkerName;
        }

        public void setCheckerName(String checkerName) {
            this.checkerName = checkerName;
        }

        public TiePhaseConfig getPhaseProperties() {
            return phaseProperties;
        }

        public void setPhaseProperties(TiePhaseConfig phaseProperties) {
            this.phaseProperties = phaseProperties;
        }

        /**
         * Only evaluatorName is asserted here; unit type, filter, phase and the base class's check
         * are not invoked.
         */
        @Override
        protected void check() {
            Assert.notBlank(evaluatorName, "evaluatorName");
        }

        /**
         * Number and account type are not included in this output.
         */
        @Override
        public String toString() {
            return "Builder{" +
                    "name='" + name + '\'' +
                    ", tieUnitType='" + tieUnitType + '\'' +
                    ", filterName='" + filterName + '\'' +
                    ", evaluatorName='" + evaluatorName + '\'' +
                    ", checkerName='" + checkerName + '\'' +
                    ", phaseProperties=" + phaseProperties +
                    '}';
        }
    }

}
