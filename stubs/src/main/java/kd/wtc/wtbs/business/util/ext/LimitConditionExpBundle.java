package kd.wtc.wtbs.business.util.ext;
public class LimitConditionExpBundle {}
