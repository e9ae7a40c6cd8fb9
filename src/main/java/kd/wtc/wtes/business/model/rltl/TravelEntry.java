package kd.wtc.wtes.business.model.rltl;
public class TravelEntry {}
