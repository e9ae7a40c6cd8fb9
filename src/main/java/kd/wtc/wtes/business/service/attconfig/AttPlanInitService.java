package kd.wtc.wtes.business.service.attconfig;
public class AttPlanInitService {}
