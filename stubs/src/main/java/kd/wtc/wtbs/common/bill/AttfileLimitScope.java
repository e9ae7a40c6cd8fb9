package kd.wtc.wtbs.common.bill;
public class AttfileLimitScope {}
