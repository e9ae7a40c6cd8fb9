package kd.wtc.wtp.business.cumulate.calculate.model.result;
public class QTPool {}
