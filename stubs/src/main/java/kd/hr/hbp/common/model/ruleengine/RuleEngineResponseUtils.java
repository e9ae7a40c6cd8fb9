package kd.hr.hbp.common.model.ruleengine;
public class RuleEngineResponseUtils {}
