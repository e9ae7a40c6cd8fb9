package kd.wtc.wtes.business.model.quotacal.va;
public class QuotaCalBatchReq {}
