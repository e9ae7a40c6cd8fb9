/* Stand-in for the sibling module's time-sequenced version contract (can't be had): a version knows its bid and, when time-sequenced, its validity range. */
package kd.wtc.wtbs.business.timeseq;

public interface TimeSeqVersion {

    long getBid();

    /** The version's time-sequence info; null for a version without time sequence. */
    TimeSeqInfo getTimeSeqInfo();
}
