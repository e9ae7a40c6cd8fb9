package kd.wtc.wtes.business.model.rlid;
public class IncrDecrPlan {}
