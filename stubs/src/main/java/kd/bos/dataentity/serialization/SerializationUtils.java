package kd.bos.dataentity.serialization;
public class SerializationUtils {}
