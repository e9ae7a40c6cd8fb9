/* Stand-in for the platform SDK's plug-in view of a time bucket (can't be had): start, end and length as the plug-in reads them. */
package kd.sdk.wtc.wtes.business.tie.model.timebucket;

import java.time.LocalDateTime;

public interface TimeBucketExt {

    LocalDateTime getStartTime();

    LocalDateTime getEndTime();

    int getDurationOfSecond();
}
