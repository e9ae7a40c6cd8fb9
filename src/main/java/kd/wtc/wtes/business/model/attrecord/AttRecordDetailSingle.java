package kd.wtc.wtes.business.model.attrecord;
public class AttRecordDetailSingle {}
