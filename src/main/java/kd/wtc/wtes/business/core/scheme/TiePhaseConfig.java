package kd.wtc.wtes.business.core.scheme;
public class TiePhaseConfig {}
