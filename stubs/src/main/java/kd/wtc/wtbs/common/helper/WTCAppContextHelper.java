package kd.wtc.wtbs.common.helper;
public class WTCAppContextHelper {}
