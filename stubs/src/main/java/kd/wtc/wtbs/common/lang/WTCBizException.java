package kd.wtc.wtbs.common.lang;
public class WTCBizException {}
