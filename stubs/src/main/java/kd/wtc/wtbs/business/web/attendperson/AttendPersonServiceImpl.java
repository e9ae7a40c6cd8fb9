package kd.wtc.wtbs.business.web.attendperson;
public class AttendPersonServiceImpl {}
