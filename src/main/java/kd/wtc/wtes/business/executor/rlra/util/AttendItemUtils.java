package kd.wtc.wtes.business.executor.rlra.util;
public class AttendItemUtils {}
