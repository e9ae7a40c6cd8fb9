package kd.wtc.wtbs.business.daterange;
public class IDateRangeService {}
