/*
 * Runs the daily calculation on daily-punch.json for 2026-12-04 to 2026-12-05 and checks which
 * time buckets the time affiliation step hands to the step after it. Recorder is that next step:
 * for each person and day it is called with the nodes of the previous step and appends one text
 * line to the static SEEN list. The test clears SEEN before the run and compares the whole list
 * afterwards, so the expected lines are also the order in which Recorder is called.
 */
package kd.wtc.wtes.business.executor.timeaffiliation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.example.WtesExample;

class TimeAffiliationMergeEvaluatorTest {

    /**
     * Static so the test can read the lines without holding the Recorder object; it must be
     * cleared before a run or lines from an earlier run stay in it.
     */
    static final List<String> SEEN = new ArrayList<>();

    /** Test step after the time affiliation step in daily-punch.json: records the buckets that step handed on */
    public static class Recorder implements TieEvaluatorStd {
        @Override
        public TieDataResultStd doEvaluate(TieContextStd context) {
            // The one-argument form takes its nodes from the previous step and passes them to the
            // two-argument form, so both record the same way.
            return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
        }

        @Override
        public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
            // A line is "<person> <date>:" followed by " start-end property" for each bucket, e.g.
            // "502 2026-12-04: 09:00-11:00 ATTENDANCE"; a day with no nodes keeps only the prefix.
            StringBuilder seen = new StringBuilder(context.getAttPersonId() + " " + context.getChainDate() + ":");
            for (TieDataNodeStd node : dataNodes) {
                // Each node handed on is assumed to be a TimeBucketStd; any other node type throws
                // ClassCastException and fails the run.
                TimeBucketStd bucket = (TimeBucketStd) node;
                seen.append(' ').append(bucket.getStartTime().toLocalTime()).append('-').append(bucket.getEndTime().toLocalTime())
                        .append(' ').append(bucket.getShiftTimeBucketProperty());
            }
            SEEN.add(seen.toString());
            // Success with no nodes, so this step adds nothing of its own.
            return TieDataResultStd.success(Collections.emptyList());
        }
    }

    /** Punch pairs are cut at the shift's sessions, the break is dropped; a day without punches hands on nothing */
    @Test
    void punchPairsAreCutAtTheSessions() throws Exception {
        String data = Paths.get(getClass().getResource("/daily-punch.json").toURI()).toString();
        System.setProperty("wtes.data", data);
        DataStore.clear();
        SEEN.clear();
        WtesExample.main(new String[] {"daily", data, "2026-12-04", "2026-12-05"});

        // 501's punches are cut at the 09:00 and 18:00 session edges, with the minutes outside
        // them marked OVERTIME and 12:00-13:00 absent; days without punches show only the prefix.
        assertEquals(Arrays.asList(
                "501 2026-12-04: 08:55-09:00 OVERTIME 09:00-12:00 ATTENDANCE 13:00-18:00 ATTENDANCE 18:00-18:10 OVERTIME",
                "501 2026-12-05:",
                "502 2026-12-04: 09:00-11:00 ATTENDANCE",
                "502 2026-12-05:"), SEEN);
    }
}
