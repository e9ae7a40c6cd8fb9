package kd.wtc.wtp.business.cumulate.trading.model;
public class QTLineDetail {}
