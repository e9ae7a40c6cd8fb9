package kd.bos.instance;
public class Instance {}
