package kd.wtc.wtbs.common.deduction;
public class QTApplyReq {}
