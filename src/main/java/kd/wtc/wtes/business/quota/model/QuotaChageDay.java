package kd.wtc.wtes.business.quota.model;
public class QuotaChageDay {}
