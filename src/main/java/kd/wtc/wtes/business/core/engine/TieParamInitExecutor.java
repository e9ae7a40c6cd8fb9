package kd.wtc.wtes.business.core.engine;
public class TieParamInitExecutor {}
