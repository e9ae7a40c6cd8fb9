package kd.wtc.wtbs.common.model.period;
public class PerAttPeriodQueryParam {}
