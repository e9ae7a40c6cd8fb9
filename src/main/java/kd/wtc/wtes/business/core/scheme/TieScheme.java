/*
 * A time-sequenced calculation scheme: ordered phase configurations, phase decisions, a priority
 * and an account type. withTimeSeq and withNonTimeSeq choose the base builder constructor and
 * return the private BuilderImpl, whose building creates the scheme from the builder's fields.
 * Getters wrap the lists with CollectionUtils.unmodifiableList, while the deprecated setters can
 * still replace the lists after construction.
 */
package kd.wtc.wtes.business.core.scheme;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 时序化
 *
 */
public class TieScheme extends AbstractTimeSeqVersion {

    private List<TiePhaseConfig> phaseProperties;
    private List<DecisionConfig> phaseDecisions;
    private Integer priority;

    private String accountType;

    /**
     * Takes the builder's list references directly, so the scheme and builder refer to the same
     * list objects.
     */
    protected TieScheme(TieScheme.Builder<?, ?> builder) {
        super(builder);
        this.phaseProperties = builder.phaseProperties;
        this.phaseDecisions = builder.phaseDecisions;
        this.priority = builder.priority;
        this.accountType = builder.accountType;
    }

    public static TieScheme.Builder<?, ?> withTimeSeq(final TimeSeqInfo timeSeqInfo) {
        return new BuilderImpl(timeSeqInfo);
    }

    public static TieScheme.Builder<?, ?> withNonTimeSeq(long id, final String number) {
        return new BuilderImpl(id, number);
    }

    public List<TiePhaseConfig> getPhaseProperties() {
        return CollectionUtils.unmodifiableList(phaseProperties);
    }

    public List<DecisionConfig> getPhaseDecisions() {
        return CollectionUtils.unmodifiableList(phaseDecisions);
    }

    public Integer getPriority() {
        return priority;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * Returns null when CollectionUtils reports the list empty, otherwise the first configured
     * phase, so callers must handle null.
     */
    public TiePhaseConfig firstPhaseProperties() {
        if (CollectionUtils.isEmpty(phaseProperties)) {
            return null;
        }

        return phaseProperties.get(0);
    }

    @Deprecated
    public void setPhaseProperties(List<TiePhaseConfig> phaseProperties) {
        this.phaseProperties = phaseProperties;
    }

    @Deprecated
    public void setPhaseDecisions(List<DecisionConfig> phaseDecisions) {
        this.phaseDecisions = phaseDecisions;
    }

    /**
     * Self-typed builder: B is the concrete builder type, so each chained setter returns it
     * through self(), and subclasses supply building.
     */
    public abstract static class Builder<E extends TieScheme, B extends Builder<E, B>> extends AbstractTimeSeqVersion.Builder<E, B> {

        private List<TiePhaseConfig> phaseProperties;
        private List<DecisionConfig> phaseDecisions;
        private Integer priority;
        private String accountType;

        protected Builder(final TimeSeqInfo timeSeqInfo) {
            super(timeSeqInfo);
        }

        protected Builder(long id, final String number) {
            super(id, number);
        }

        public B phaseProperties(final List<TiePhaseConfig> phaseProperties) {
            this.phaseProperties = phaseProperties;
            return self();
        }

        public B phaseDecisions(final List<DecisionConfig> phaseDecisions) {
            this.phaseDecisions = phaseDecisions;
            return self();
        }

        public B priority(final Integer priority) {
            this.priority = priority;
            return self();
        }

        public B accountType(String accountType) {
            this.accountType = accountType;
            return self();
        }

        /**
         * Returns the raw list stored on the builder, without the unmodifiable wrapping that the
         * scheme's getter applies.
         */
        public List<TiePhaseConfig> getPhaseProperties() {
            return phaseProperties;

        }

        public List<DecisionConfig> getPhaseDecisions() {
            return phaseDecisions;
        }

        public String getAccountType() {
            return accountType;
        }
    }

    /**
     * The only concrete builder; building constructs a TieScheme straight from this builder's
     * fields.
     */
    private static class BuilderImpl extends Builder<TieScheme, BuilderImpl> {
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

        @Override
        protected TieScheme building() {
            return new TieScheme(this);
        }
    }
}
