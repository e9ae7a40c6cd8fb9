package kd.wtc.wtes.business.model.quotacal.detailadjust;
public class QTDetailAdjustTable {}
