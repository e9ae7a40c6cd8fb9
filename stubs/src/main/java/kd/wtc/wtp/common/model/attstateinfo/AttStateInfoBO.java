package kd.wtc.wtp.common.model.attstateinfo;
public class AttStateInfoBO {}
