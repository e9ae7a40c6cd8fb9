/* Stand-in for the sibling module's calculation-report keys (can't be had): the span info keys and result words the engine reports under. */
package kd.wtc.wtbs.wtes.common.calreport;

public class CalcReportConstants {
    public static final String CALCULATE_PIPELINE = "calculate.pipeline";
    public static final String CALCULATE_DATE_RANGER = "calculate.dateRange";
    public static final String CALCULATE_RESULT = "calculate.result";
    public static final String CALCULATE_CHAIN = "calculate.chain";
    public static final String CALCULATE_CHAIN_TIESCHEME = "calculate.chain.scheme";
    public static final String CALCULATE_CHAIN_RESULT = "calculate.chain.result";
    public static final String SUBTASK_DISPATCHED_TIME = "subtask.dispatchedTime";
    public static final String PARAM_CODE = "init.paramCode";
    public static final String INIT_RESULT = "init.result";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILED = "failed";
    public static final String RESULT_FAILED_REMARK = "failed.remark";
}
