package kd.wtc.wtes.business.drouter;
public class AbstractDataPackageRouterStd {}
