package kd.wtc.wtes.business.bill;
public class BillAccountingService {}
