package kd.wtc.wtes.business.model.rlotcal;
public class OtRulePackage {}
