package kd.wtc.wtes.business.init;
public class DateRecorderInitializer {}
