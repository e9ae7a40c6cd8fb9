package kd.bos.db;
public class DB {}
