/*
 * A hook called at the end of attendance evaluation that prints the person, file business id,
 * date, shift and actual time buckets seen through the extension model, and leaves the result
 * unchanged.
 */
package kd.wtc.wtes.example;

import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.OnEvaluateAttendanceEndEvent;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;

/**
 * 示例扩展插件: 考勤值计算结束时打印插件经扩展模型看到的人员、日期、班次和实际考勤时间段, 不增加考勤项目.
 * 由 META-INF/services/kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService 登记.
 */
public class PrintingAttEvaluatorPlugin implements AttEvaluatorExpService {

    @Override
    public void onEvaluateAttendanceEnd(OnEvaluateAttendanceEndEvent event) {
        TieContextExt context = event.getTieContextExt();
        RosterExt roster = context.getRosterExt(context.getCalculateDate());
        // A missing roster prints none; on an off day, (off) is appended to the shift number.
        String shift = roster == null ? "none" : roster.getShiftNumber() + (roster.isOff() ? " (off)" : "");
        // Each bucket prints as start..end followed by its duration in seconds, and buckets are
        // joined with commas; an empty list prints none.
        String buckets = event.getTimeBucketExts().isEmpty() ? "none" : event.getTimeBucketExts().stream()
                .map(bucket -> bucket.getStartTime() + ".." + bucket.getEndTime() + " " + bucket.getDurationOfSecond() + "s")
                .collect(Collectors.joining(", "));
        System.out.println("  plug-in sees person " + context.getAttPersonId() + " (file " + context.getAttFileBoId() + ")  "
                + context.getCalculateDate() + "  shift " + shift + "  time buckets: " + buckets);
    }
}
