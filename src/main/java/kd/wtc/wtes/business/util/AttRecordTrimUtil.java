package kd.wtc.wtes.business.util;
public class AttRecordTrimUtil {}
