package kd.wtc.wtes.business.quota.datanode;
public class QuotaDataNodeWrapper<T0> {}
