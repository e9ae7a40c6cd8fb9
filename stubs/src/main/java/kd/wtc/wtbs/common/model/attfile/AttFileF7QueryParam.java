package kd.wtc.wtbs.common.model.attfile;
public class AttFileF7QueryParam {}
