/* Stand-in for the platform SDK's plug-in view of a time-sequenced object (can't be had): the version valid on a day. */
package kd.sdk.wtc.wtbs.timeseq;

import java.time.LocalDate;

public interface TimeSeqBoExt {

    Object getVersionByDay(LocalDate day);
}
