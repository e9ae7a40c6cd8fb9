/* Stand-in for the platform SDK's attendance-evaluation plug-in interface (can't be had): called when the day's attendance is evaluated. */
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

public interface AttEvaluatorExpService {

    void onEvaluateAttendanceEnd(OnEvaluateAttendanceEndEvent event);
}
