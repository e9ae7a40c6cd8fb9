package kd.wtc.wtes.business.bill;
public class BillAccountingDaily {}
