package kd.wtc.wtbs.common.model.bill;
public class BillIncrCalcRes {}
