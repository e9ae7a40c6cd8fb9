package kd.wtc.wtp.business.cumulate.trading;
public class QTDealRecordDBService {}
