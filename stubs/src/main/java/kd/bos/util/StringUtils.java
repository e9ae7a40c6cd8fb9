package kd.bos.util;
public class StringUtils {}
