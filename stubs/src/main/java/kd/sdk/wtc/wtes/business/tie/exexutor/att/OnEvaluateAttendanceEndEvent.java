/* Stand-in for the platform SDK's end-of-attendance-evaluation event (can't be had): the plug-in's view of the context and time buckets; the plug-in adds its item results to getAttItemSpecExtList(). */
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

public class OnEvaluateAttendanceEndEvent {

    private final TieContextExt tieContextExt;
    private final List<TimeBucketExt> timeBucketExts;
    private final List<AttItemInstanceExt> attItemSpecExtList = new ArrayList<>();

    public OnEvaluateAttendanceEndEvent(TieContextExt tieContextExt, List<TimeBucketExt> timeBucketExts) {
        this.tieContextExt = tieContextExt;
        this.timeBucketExts = timeBucketExts;
    }

    public TieContextExt getTieContextExt() {
        return tieContextExt;
    }

    public List<TimeBucketExt> getTimeBucketExts() {
        return timeBucketExts;
    }

    public List<AttItemInstanceExt> getAttItemSpecExtList() {
        return attItemSpecExtList;
    }
}
