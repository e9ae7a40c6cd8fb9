package kd.wtc.wtes.business.quota.util;
public class QuotaDetailAdjustUtils {}
