package kd.wtc.wtes.business.core.init;
public class InitParamResult {}
