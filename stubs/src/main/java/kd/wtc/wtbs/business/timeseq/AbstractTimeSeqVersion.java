/* Stand-in for the sibling module's base of time-sequenced versions (can't be had): keeps the TimeSeqInfo (or a plain id/number when not time-sequenced) and offers a self-typed builder. */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;

public abstract class AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = 1L;

    private TimeSeqInfo timeSeqInfo;
    private long id;
    private String number;

    protected AbstractTimeSeqVersion() {
    }

    protected AbstractTimeSeqVersion(TimeSeqInfo timeSeqInfo) {
        setTimeSeqInfo(timeSeqInfo);
    }

    protected AbstractTimeSeqVersion(Builder<?, ?> builder) {
        this.timeSeqInfo = builder.timeSeqInfo;
        this.id = builder.id;
        this.number = builder.number;
    }

    public void setTimeSeqInfo(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
        if (timeSeqInfo != null) {
            this.id = timeSeqInfo.getId();
            this.number = timeSeqInfo.getNumber();
        }
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public boolean hasTimeSeqInfo() {
        return timeSeqInfo != null;
    }

    public long getId() {
        return id;
    }

    /** The bid of the time sequence; a version without time sequence is its own business object. */
    @Override
    public long getBid() {
        return timeSeqInfo != null ? timeSeqInfo.getBid() : id;
    }

    public String getNumber() {
        return number;
    }

    public abstract static class Builder<E extends AbstractTimeSeqVersion, B extends Builder<E, B>> {

        private TimeSeqInfo timeSeqInfo;
        private long id;
        private String number;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            this.timeSeqInfo = timeSeqInfo;
            if (timeSeqInfo != null) {
                this.id = timeSeqInfo.getId();
                this.number = timeSeqInfo.getNumber();
            }
        }

        protected Builder(long id, String number) {
            this.id = id;
            this.number = number;
        }

        public B number(String number) {
            this.number = number;
            return self();
        }

        protected abstract B self();

        protected void check() {
        }

        protected abstract E building();

        public E build() {
            check();
            return building();
        }
    }
}
