package kd.wtc.wtes.business.core.validator;
public class TieLineValidatorException {}
