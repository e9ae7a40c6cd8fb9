package kd.hr.hbp.business.service.diff;
public class HRPlugInProxyFactory {}
