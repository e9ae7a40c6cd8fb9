package kd.wtc.wtes.business.attperiod;
public class SchemeWrapper {}
