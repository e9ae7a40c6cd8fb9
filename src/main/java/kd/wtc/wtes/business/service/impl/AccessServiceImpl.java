package kd.wtc.wtes.business.service.impl;
public class AccessServiceImpl {}
