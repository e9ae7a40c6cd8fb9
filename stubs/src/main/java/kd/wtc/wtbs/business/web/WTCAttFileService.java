package kd.wtc.wtbs.business.web;
public class WTCAttFileService {}
