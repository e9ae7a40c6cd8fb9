package kd.wtc.wtes.business.quota.std;
public class QuotaMessageStd {}
