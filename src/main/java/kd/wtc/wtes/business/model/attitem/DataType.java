package kd.wtc.wtes.business.model.attitem;
public class DataType {}
