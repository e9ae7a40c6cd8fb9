package kd.wtc.wtes.business.service;
public interface ICalFinishAfterProcessService {}
