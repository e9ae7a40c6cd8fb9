package kd.wtc.wtes.business.core.engine;
public class AbstractTieEngine<T0> {}
