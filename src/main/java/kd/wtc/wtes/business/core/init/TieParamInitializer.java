package kd.wtc.wtes.business.core.init;
public interface TieParamInitializer {}
