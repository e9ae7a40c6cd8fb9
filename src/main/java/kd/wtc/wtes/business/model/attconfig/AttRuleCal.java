package kd.wtc.wtes.business.model.attconfig;
public class AttRuleCal {}
