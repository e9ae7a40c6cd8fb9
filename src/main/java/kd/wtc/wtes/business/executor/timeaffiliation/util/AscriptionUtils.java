package kd.wtc.wtes.business.executor.timeaffiliation.util;
public class AscriptionUtils {}
