package kd.wtc.wtes.business.quota.chain;
public class QuotaStepExecutorUnitFactory<T0> {}
