package kd.bos.orm.util;
public class CollectionUtils {}
