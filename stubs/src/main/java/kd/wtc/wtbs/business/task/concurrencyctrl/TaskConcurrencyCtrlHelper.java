package kd.wtc.wtbs.business.task.concurrencyctrl;
public class TaskConcurrencyCtrlHelper {}
