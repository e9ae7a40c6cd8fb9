package kd.wtc.wtes.business.model.rlra;
public class ShiftTimeBucketPropertyEnum {}
