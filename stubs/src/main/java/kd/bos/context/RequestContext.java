package kd.bos.context;
public class RequestContext {}
