package kd.wtc.wtes.business.executor.rlatt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.wtc.wtes.example.WtesExample;

class AttEvaluatorExtPluginTest {

    private static final String DATA = "example/data/daily.json";

    @BeforeEach
    void setUp() {
        System.setProperty("wtes.data", DATA);
        DataStore.clear();
        RecordingAttEvaluatorPlugin.SEEN.clear();
    }

    @Test
    void registeredPluginSeesEachPersonsShiftAndTimeBucketsDuringDailyRun() throws Exception {
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-02"});

        // the plan's raw-time step pairs the punch cards: 501 punched once in and out on 12-01, 502 not on 12-02
        assertTrue(RecordingAttEvaluatorPlugin.SEEN.contains("501 2026-12-01 DAY8 buckets 1"), RecordingAttEvaluatorPlugin.SEEN.toString());
        assertTrue(RecordingAttEvaluatorPlugin.SEEN.contains("502 2026-12-02 HALF4 buckets 0"), RecordingAttEvaluatorPlugin.SEEN.toString());
    }
}
