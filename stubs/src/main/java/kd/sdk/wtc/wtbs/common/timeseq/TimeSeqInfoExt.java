/* Stand-in for the platform SDK's extension view TimeSeqInfoExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtbs.common.timeseq;

import java.time.LocalDate;

public interface TimeSeqInfoExt {

    long getId();

    String getNumber();

    long getBid();

    LocalDate getBSed();

    LocalDate getBlSed();
}
