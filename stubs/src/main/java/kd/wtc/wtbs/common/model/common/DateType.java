package kd.wtc.wtbs.common.model.common;
public class DateType {}
