package kd.wtc.wtes.business.model.attendperson;
public class EffectAttendPersonInfo {}
