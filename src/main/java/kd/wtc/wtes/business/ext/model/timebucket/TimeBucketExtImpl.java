/*
 * Exposes a standard time bucket to extension plugins through TimeBucketExt, forwarding start
 * time, end time and duration in seconds to the wrapped TimeBucketStd on each call.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 交给扩展插件的时间段视图
 */
public class TimeBucketExtImpl implements TimeBucketExt {
    private final TimeBucketStd timeBucket;

    public TimeBucketExtImpl(TimeBucketStd timeBucket) {
        this.timeBucket = timeBucket;
    }

    @Override
    public LocalDateTime getStartTime() {
        return timeBucket.getStartTime();
    }

    @Override
    public LocalDateTime getEndTime() {
        return timeBucket.getEndTime();
    }

    @Override
    public int getDurationOfSecond() {
        return timeBucket.getDurationOfSecond();
    }
}
