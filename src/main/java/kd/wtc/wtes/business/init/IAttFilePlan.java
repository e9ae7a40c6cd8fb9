package kd.wtc.wtes.business.init;
public interface IAttFilePlan {}
