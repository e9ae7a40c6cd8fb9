package kd.wtc.wtes.business.executor.timeaffiliation.model;
public class TimeAscriptionRule {}
