package kd.hr.hbp.common.util;
public class HRStringUtils {}
