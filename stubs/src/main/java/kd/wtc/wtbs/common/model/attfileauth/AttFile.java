package kd.wtc.wtbs.common.model.attfileauth;
public class AttFile {}
