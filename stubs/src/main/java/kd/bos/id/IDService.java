package kd.bos.id;
public class IDService {}
