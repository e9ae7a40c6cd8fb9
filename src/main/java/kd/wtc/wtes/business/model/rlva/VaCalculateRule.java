package kd.wtc.wtes.business.model.rlva;
public class VaCalculateRule {}
