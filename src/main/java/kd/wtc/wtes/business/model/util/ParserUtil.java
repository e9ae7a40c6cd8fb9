package kd.wtc.wtes.business.model.util;
public class ParserUtil {}
