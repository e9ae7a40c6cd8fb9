package kd.wtc.wtbs.common.log;
public class WTCLogFactory {}
