package kd.hr.hbp.business.service.diff;
public class HRPluginProxy<T0> {}
