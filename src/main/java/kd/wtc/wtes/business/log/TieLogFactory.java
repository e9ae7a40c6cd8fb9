package kd.wtc.wtes.business.log;
public class TieLogFactory {}
