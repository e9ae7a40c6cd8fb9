package kd.bos.ext.hr.ruleengine.infos;
public class ConditionInfo {}
