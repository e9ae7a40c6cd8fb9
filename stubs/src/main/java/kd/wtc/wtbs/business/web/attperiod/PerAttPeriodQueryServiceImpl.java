package kd.wtc.wtbs.business.web.attperiod;
public class PerAttPeriodQueryServiceImpl {}
