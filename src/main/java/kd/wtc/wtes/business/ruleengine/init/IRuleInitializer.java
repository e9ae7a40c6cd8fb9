package kd.wtc.wtes.business.ruleengine.init;
public interface IRuleInitializer {}
