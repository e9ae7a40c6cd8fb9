package kd.hr.hbp.business.servicehelper;
public class HRBaseServiceHelper {}
