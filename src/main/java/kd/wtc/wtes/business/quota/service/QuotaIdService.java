package kd.wtc.wtes.business.quota.service;
public class QuotaIdService {}
