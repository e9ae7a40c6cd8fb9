package kd.wtc.wtes.business.executor.rlotcal;
public class PolicyResultHelp {}
