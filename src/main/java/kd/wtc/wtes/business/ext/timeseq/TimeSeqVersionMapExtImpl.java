package kd.wtc.wtes.business.ext.timeseq;
public class TimeSeqVersionMapExtImpl {}
