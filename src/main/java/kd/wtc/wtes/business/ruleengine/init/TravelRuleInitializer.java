package kd.wtc.wtes.business.ruleengine.init;
public class TravelRuleInitializer {}
