package kd.wtc.wtes.business.model.access;
public class ConditionDto {}
