package kd.wtc.wtbs.common.util;
public interface Tuple<T0,T1> {}
