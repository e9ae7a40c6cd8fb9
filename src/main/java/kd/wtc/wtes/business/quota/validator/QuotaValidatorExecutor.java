package kd.wtc.wtes.business.quota.validator;
public class QuotaValidatorExecutor {}
