package kd.wtc.wtes.business.quota.init;
public interface QuotaInitParamResult {}
