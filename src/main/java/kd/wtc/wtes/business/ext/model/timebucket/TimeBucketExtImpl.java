package kd.wtc.wtes.business.ext.model.timebucket;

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
}
