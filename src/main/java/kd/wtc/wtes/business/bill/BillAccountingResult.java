package kd.wtc.wtes.business.bill;
public class BillAccountingResult {}
