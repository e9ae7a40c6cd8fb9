package kd.wtc.wtbs.common.model.evaluation;
public class ShiftMiddleRule {}
