package kd.wtc.wtes.business.executor.rlatt;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.OnEvaluateAttendanceEndEvent;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;

/** Test plug-in registered in src/test/resources/META-INF/services: records what each call sees through the ext models. */
public class RecordingAttEvaluatorPlugin implements AttEvaluatorExpService {

    static final List<String> SEEN = new ArrayList<>();

    @Override
    public void onEvaluateAttendanceEnd(OnEvaluateAttendanceEndEvent event) {
        TieContextExt context = event.getTieContextExt();
        RosterExt roster = context.getRosterExt(context.getCalculateDate());
        SEEN.add(context.getAttPersonId() + " " + context.getCalculateDate() + " " + (roster == null ? "none" : roster.getShiftNumber())
                + " buckets " + event.getTimeBucketExts().size());
    }
}
