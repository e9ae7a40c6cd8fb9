package kd.wtc.wtes.business.quota.datanode;
public class QuotaDataNode {}
