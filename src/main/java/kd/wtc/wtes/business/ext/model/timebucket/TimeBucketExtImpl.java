package kd.wtc.wtes.business.ext.model.timebucket;
public class TimeBucketExtImpl {}
