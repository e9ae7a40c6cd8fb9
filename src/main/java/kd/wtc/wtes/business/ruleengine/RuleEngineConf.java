package kd.wtc.wtes.business.ruleengine;
public class RuleEngineConf {}
