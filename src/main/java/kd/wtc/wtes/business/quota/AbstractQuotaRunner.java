package kd.wtc.wtes.business.quota;
public class AbstractQuotaRunner {}
