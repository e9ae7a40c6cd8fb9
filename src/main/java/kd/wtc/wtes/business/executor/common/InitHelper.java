package kd.wtc.wtes.business.executor.common;
public class InitHelper {}
