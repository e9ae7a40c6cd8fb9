package kd.wtc.wtbs.common.model.attfile;
public class AttFileQueryParam {}
