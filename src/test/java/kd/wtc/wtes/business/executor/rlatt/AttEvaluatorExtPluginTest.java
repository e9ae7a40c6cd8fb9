package kd.wtc.wtes.business.executor.rlatt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.example.WtesExample;

class AttEvaluatorExtPluginTest {

    private static final String DATA = "example/data/daily.json";

    @BeforeEach
    void setUp() {
        System.setProperty("wtes.data", DATA);
        DataStore.clear();
        RecordingAttEvaluatorPlugin.SEEN.clear();
        RecordingAttEvaluatorPlugin.itemBid = null;
    }

    @AfterEach
    void tearDown() {
        RecordingAttEvaluatorPlugin.itemBid = null;
    }

    @Test
    void registeredPluginSeesEachPersonsShiftAndTimeBucketsDuringDailyRun() throws Exception {
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-02"});

        // the plan's raw-time step pairs the punch cards: 501 punched once in and out on 12-01, 502 not on 12-02
        assertTrue(RecordingAttEvaluatorPlugin.SEEN.contains("501 2026-12-01 DAY8 buckets 1"), RecordingAttEvaluatorPlugin.SEEN.toString());
        assertTrue(RecordingAttEvaluatorPlugin.SEEN.contains("502 2026-12-02 HALF4 buckets 0"), RecordingAttEvaluatorPlugin.SEEN.toString());
    }

    /** An item the plug-in hands back goes through covertAttItemValue and is stored after the step's own value of it. */
    @Test
    void pluginItemIsStoredForTheDay() throws Exception {
        RecordingAttEvaluatorPlugin.itemBid = 820L;
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-01"});

        DynamicObject[] details = new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray("valuesecond",
                new QFilter[] {new QFilter("attmain.personid", "=", 501L), new QFilter("attitemid.number", "=", "PAID_HOUR")});
        // the punch pair 08:55-18:10 replaces the shift's 8 hours
        assertEquals(1, details.length);
        assertEquals(33300, details[0].getBigDecimal("valuesecond").intValue());
    }

    /** A bill run leaves the attendance phase of its plan out (QTBillInitializerAccountPlan): the attendance step's plug-in is never called */
    @Test
    void billRunLeavesTheAttendancePhaseOut() throws Exception {
        System.setProperty("wtes.data", "example/data/bill.json");
        WtesExample.main(new String[] {"bill", "example/data/bill.json", "3001"});

        assertTrue(RecordingAttEvaluatorPlugin.SEEN.isEmpty(), RecordingAttEvaluatorPlugin.SEEN.toString());
    }
}
