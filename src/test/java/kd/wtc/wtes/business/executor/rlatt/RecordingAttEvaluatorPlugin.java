/*
 * Attendance plug-in for tests: on each onEvaluateAttendanceEnd call it appends a line with the
 * person id, calculate date, roster shift number (or none) and time-bucket count to SEEN. When
 * itemBid is set and at least one bucket exists, it also adds one item whose values hold the
 * summed bucket seconds. Both fields are static and shared across calls, so tests reset them
 * before each run.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.OnEvaluateAttendanceEndEvent;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

/** Test plug-in registered in src/test/resources/META-INF/services: records what each call sees through the ext models. */
public class RecordingAttEvaluatorPlugin implements AttEvaluatorExpService {

    /**
     * A plain list, appended to in the order the engine calls the plug-in and read by tests after
     * the run.
     */
    static final List<String> SEEN = new ArrayList<>();
    /** When set, the plug-in hands back this item with the seconds of the time buckets it sees. */
    static Long itemBid;

    @Override
    public void onEvaluateAttendanceEnd(OnEvaluateAttendanceEndEvent event) {
        TieContextExt context = event.getTieContextExt();
        RosterExt roster = context.getRosterExt(context.getCalculateDate());
        SEEN.add(context.getAttPersonId() + " " + context.getCalculateDate() + " " + (roster == null ? "none" : roster.getShiftNumber())
                + " buckets " + event.getTimeBucketExts().size());
        if (itemBid != null && !event.getTimeBucketExts().isEmpty()) {
            // For example, one bucket from 08:55 to 18:10 lasts 9h15m and gives 33300 seconds.
            long seconds = 0;
            for (TimeBucketExt bucket : event.getTimeBucketExts()) {
                seconds += bucket.getDurationOfSecond();
            }
            // The same seconds go in as the first and third values, with zero between them.
            event.getAttItemSpecExtList().add(context.genAttItemInstanceExt(itemBid, BigDecimal.valueOf(seconds),
                    BigDecimal.ZERO, BigDecimal.valueOf(seconds)));
        }
    }
}
