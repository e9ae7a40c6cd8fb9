package kd.bos.dlock;
public class DLock {}
