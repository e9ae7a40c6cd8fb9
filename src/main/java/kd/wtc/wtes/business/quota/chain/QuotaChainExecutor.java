package kd.wtc.wtes.business.quota.chain;
public class QuotaChainExecutor<T0> {}
