package kd.wtc.wtes.business.model.rlqt;
public class AttRecordDetailHolder {}
