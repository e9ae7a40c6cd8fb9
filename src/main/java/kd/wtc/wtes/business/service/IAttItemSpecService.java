package kd.wtc.wtes.business.service;
public class IAttItemSpecService {}
