package kd.wtc.wtes.business.model.attcaltask;
public class AttPersonRange {}
