package kd.bos.servicehelper;
public class MetadataServiceHelper {}
