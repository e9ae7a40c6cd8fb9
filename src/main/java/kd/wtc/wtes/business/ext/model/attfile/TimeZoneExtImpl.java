package kd.wtc.wtes.business.ext.model.attfile;
public class TimeZoneExtImpl {}
