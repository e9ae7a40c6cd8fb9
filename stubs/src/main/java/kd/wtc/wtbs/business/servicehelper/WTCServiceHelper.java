package kd.wtc.wtbs.business.servicehelper;
public class WTCServiceHelper {}
