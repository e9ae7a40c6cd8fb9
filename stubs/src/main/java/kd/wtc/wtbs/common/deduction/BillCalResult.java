package kd.wtc.wtbs.common.deduction;
public class BillCalResult<T0> {}
