package kd.bos.entity;
public class EntityMetadataCache {}
