/* Stand-in for the sibling module's time-sequence info (can't be had): id, business object id, number and the validity range [bsed, blsed] of one version. */
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;

public interface TimeSeqInfo {

    long getId();

    long getBid();

    String getNumber();

    LocalDate getBsed();

    LocalDate getBlsed();
}
