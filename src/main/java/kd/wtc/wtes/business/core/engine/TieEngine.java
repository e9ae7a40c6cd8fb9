package kd.wtc.wtes.business.core.engine;
public class TieEngine<T0> {}
