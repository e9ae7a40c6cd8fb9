package kd.wtc.wtes.business.quota.engine;
public interface QuotaLine<T0> {}
