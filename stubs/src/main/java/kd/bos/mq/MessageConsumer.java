package kd.bos.mq;
public interface MessageConsumer {}
