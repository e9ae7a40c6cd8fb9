package kd.wtc.wtes.business.core.exporter;
public class ITieExporter {}
