package kd.wtc.wtes.business.storage;
public class DataPackageStoreManager {}
