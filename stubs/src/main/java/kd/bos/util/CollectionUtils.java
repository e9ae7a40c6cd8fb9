package kd.bos.util;
public class CollectionUtils {}
