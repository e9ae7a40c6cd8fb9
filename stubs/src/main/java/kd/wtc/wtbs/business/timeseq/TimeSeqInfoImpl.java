/* Stand-in for the sibling module's time-sequence info value (can't be had): holds id, bid, number and the validity range; built by constructor or by with()...build(). */
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;

public class TimeSeqInfoImpl implements TimeSeqInfo, Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final long bid;
    private final String number;
    private final LocalDate bsed;
    private final LocalDate blsed;

    public TimeSeqInfoImpl(long id, long bid, String number, LocalDate bsed, LocalDate blsed) {
        this.id = id;
        this.bid = bid;
        this.number = number;
        this.bsed = bsed;
        this.blsed = blsed;
    }

    public static Builder with() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getBid() {
        return bid;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public LocalDate getBsed() {
        return bsed;
    }

    @Override
    public LocalDate getBlsed() {
        return blsed;
    }

    @Override
    public String toString() {
        return "TimeSeqInfo{id=" + id + ", bid=" + bid + ", number='" + number + "', bsed=" + bsed + ", blsed=" + blsed + '}';
    }

    public static class Builder {
        private long id;
        private long bid;
        private String number;
        private LocalDate bsed;
        private LocalDate blsed;

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder bid(long bid) {
            this.bid = bid;
            return this;
        }

        public Builder number(String number) {
            this.number = number;
            return this;
        }

        public Builder bsed(LocalDate bsed) {
            this.bsed = bsed;
            return this;
        }

        public Builder blsed(LocalDate blsed) {
            this.blsed = blsed;
            return this;
        }

        public TimeSeqInfoImpl build() {
            return new TimeSeqInfoImpl(id, bid, number, bsed, blsed);
        }
    }
}
