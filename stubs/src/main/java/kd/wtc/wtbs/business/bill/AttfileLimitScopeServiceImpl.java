package kd.wtc.wtbs.business.bill;
public class AttfileLimitScopeServiceImpl {}
