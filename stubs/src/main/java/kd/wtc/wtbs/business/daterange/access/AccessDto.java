package kd.wtc.wtbs.business.daterange.access;
public class AccessDto {}
