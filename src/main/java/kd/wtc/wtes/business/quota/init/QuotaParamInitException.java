package kd.wtc.wtes.business.quota.init;
public class QuotaParamInitException {}
