package kd.wtc.wtes.business.model.shift;
public class OutWorkType {}
