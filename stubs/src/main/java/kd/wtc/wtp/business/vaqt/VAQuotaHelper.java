package kd.wtc.wtp.business.vaqt;
public class VAQuotaHelper {}
