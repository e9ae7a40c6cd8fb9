package kd.wtc.wtes.business.quota.std;
public interface QuotaEvaluatorStd {}
