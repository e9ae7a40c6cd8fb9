package kd.wtc.wtbs.common.util;
public class WTCDateUtils {}
