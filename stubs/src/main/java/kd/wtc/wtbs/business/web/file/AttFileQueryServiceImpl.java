package kd.wtc.wtbs.business.web.file;
public class AttFileQueryServiceImpl {}
