package kd.wtc.wtbs.common.model.shift;
public class RefDateType {}
