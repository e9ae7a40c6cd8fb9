/* Stand-in for the platform SDK's extension view ShiftSessionExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

public interface ShiftSessionExt {

    long getId();

    String getStartRefDateType();

    String getOutWorkType();

    LocalTime getStartTime();

    boolean isRequiredPunchIn();

    String getEndRefDateType();

    LocalTime getEndTime();

    boolean isRequiredPunchOut();

    int getDurationInSeconds();

    LocalDateTime getAbsoluteShiftEndDate(LocalDate checkDate);

    LocalDateTime getAbsoluteShiftStartDate(LocalDate checkDate);
}
