package kd.bos.dataentity.utils;
public class StringUtils {}
