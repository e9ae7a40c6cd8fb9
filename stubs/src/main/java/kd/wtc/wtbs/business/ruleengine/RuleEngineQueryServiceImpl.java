package kd.wtc.wtbs.business.ruleengine;
public class RuleEngineQueryServiceImpl {}
