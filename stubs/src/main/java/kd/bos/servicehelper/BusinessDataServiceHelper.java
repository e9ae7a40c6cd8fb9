package kd.bos.servicehelper;
public class BusinessDataServiceHelper {}
