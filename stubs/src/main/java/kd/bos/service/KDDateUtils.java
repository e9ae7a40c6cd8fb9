package kd.bos.service;
public class KDDateUtils {}
