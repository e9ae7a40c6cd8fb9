package kd.hr.hbp.business.history.util;
public class HistoryEntityUtils {}
