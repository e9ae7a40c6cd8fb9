package kd.wtc.wtes.business.model.attrecordadjust;
public class AttRecordTrimResult {}
