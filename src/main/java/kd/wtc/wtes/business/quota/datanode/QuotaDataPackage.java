package kd.wtc.wtes.business.quota.datanode;
public class QuotaDataPackage<T0> {}
