package kd.wtc.wtes.business.model;
public class EvaluationRuleModel {}
