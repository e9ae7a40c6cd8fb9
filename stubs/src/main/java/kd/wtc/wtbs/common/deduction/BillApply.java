package kd.wtc.wtbs.common.deduction;
public interface BillApply {}
