package kd.wtc.wtbs.common.bean.annotations;
public @interface SingletonBean {}
