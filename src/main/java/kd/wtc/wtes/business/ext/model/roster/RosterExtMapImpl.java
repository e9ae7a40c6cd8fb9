package kd.wtc.wtes.business.ext.model.roster;
public class RosterExtMapImpl {}
