package kd.bos.mq;
public class MessageAcker {}
