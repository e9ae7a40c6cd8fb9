package kd.wtc.wtes.business.quota.drouter;
public class QuotaDataPackageRouter<T0> {}
