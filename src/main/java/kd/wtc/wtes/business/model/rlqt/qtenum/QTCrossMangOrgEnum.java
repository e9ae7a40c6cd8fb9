package kd.wtc.wtes.business.model.rlqt.qtenum;
public class QTCrossMangOrgEnum {}
