package kd.wtc.wtp.business.attstateinfo;
public class AttStateInfoService {}
