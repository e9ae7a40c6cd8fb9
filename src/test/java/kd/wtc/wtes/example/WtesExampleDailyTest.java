/*
 * These tests run the "daily" command of WtesExample against the daily-two-days.json test resource
 * and then check which attendance base and detail rows it stored. Before each test, setUp passes
 * the file's path through the wtes.data property and empties DataStore. Each test then calls main
 * with that same path and a date range. A test may change stored rows before main runs, as the
 * accounting step test does.
 */
package kd.wtc.wtes.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class WtesExampleDailyTest {
    private String data;

    @BeforeEach
    void setUp() throws Exception {
        // The resource URL becomes a plain file path because it is handed to the code both as a
        // system property and as main's second argument; a missing resource makes getResource
        // return null and setUp fail.
        data = Paths.get(getClass().getResource("/daily-two-days.json").toURI()).toString();
        System.setProperty("wtes.data", data);
        // Each test starts from an empty store, so the zero-row assertions count only rows written
        // by this test's run.
        DataStore.clear();
    }

    /** Both persons, a working day and a rest day: items from the shift (8h day shift, 4h half shift, rest), values in the item's unit */
    @Test
    void dailyStoresEachPersonsDayItems() throws Exception {
        WtesExample.main(new String[] {"daily", data, "2026-12-04", "2026-12-05"});

        Map<String, String> stored = new TreeMap<>();
        // Each base row (one per person and day) is matched to its details through attmain.id, and
        // a null filter reads every base row.
        for (DynamicObject base : new HRBaseServiceHelper("wtdtd_attrecordbase").queryOriginalArray("id,personid,owndate", null)) {
            StringBuilder items = new StringBuilder();
            for (DynamicObject detail : new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray(
                    "attitemid.number,value,valuesecond", new QFilter[] {new QFilter("attmain.id", "=", base.getLong("id"))})) {
                String number = detail.getString("attitemid.number");
                // stripTrailingZeros drops scale differences such as 8.00 versus 8, and
                // toPlainString keeps 28800 from printing as 2.88E+4. For example, value 0.5 with
                // valuesecond 14400 gives "SHOULD_DAY=0.5/14400s".
                items.append(number).append('=').append(detail.getBigDecimal("value").stripTrailingZeros().toPlainString())
                        .append('/').append(detail.getBigDecimal("valuesecond").stripTrailingZeros().toPlainString()).append("s ");
            }
            // A base row with no details, as on the rest day, keeps an empty string after trim.
            // Keying by "personid date" in a TreeMap makes a failure message list the days in
            // sorted order.
            stored.put(base.getLong("personid") + " " + WTCDateUtils.toLocalDate(base.getDate("owndate")), items.toString().trim());
        }

        Map<String, String> expected = new TreeMap<>();
        // 28800 s is 8 hours. Person 502's 4-hour shift gives 14400 s and half a day.
        expected.put("501 2026-12-04", "SHOULD_DAY=1/28800s SHOULD_HOUR=8/28800s PAID_HOUR=8/28800s");
        expected.put("501 2026-12-05", "");
        expected.put("502 2026-12-04", "SHOULD_DAY=0.5/14400s SHOULD_HOUR=4/14400s PAID_HOUR=4/14400s");
        expected.put("502 2026-12-05", "");
        assertEquals(expected, stored);
    }

    /** The plan's step marked for quota accounting only is not part of the attendance scheme: no items are stored */
    @Test
    void stepOfAnotherAccountTypeIsNotRun() throws Exception {
        // get(0) throws if the data file has no step with boid 9100. The change is saved before
        // main, so the run reads the "Q" account type.
        DynamicObject step = DataStore.load("wtp_accountsteps", new QFilter[] {new QFilter("boid", "=", 9100L)}).get(0);
        step.set("accounttype", "Q");
        DataStore.save("wtp_accountsteps", Collections.singletonList(step));
        WtesExample.main(new String[] {"daily", data, "2026-12-04", "2026-12-05"});
        assertEquals(0, new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray("id", null).length);
    }

    @Test
    void rangeWithoutAttendanceFileOnlyPrintsAMessage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Printed output is captured so the message can be checked. The finally block restores
        // System.out even when main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            WtesExample.main(new String[] {"daily", data, "2025-01-01", "2025-01-07"});
        } finally {
            System.setOut(out);
        }
        // The captured text is also the failure message, so a wrong message shows what was
        // actually printed.
        assertTrue(printed.toString().contains("No attendance file is valid between 2025-01-01 and 2025-01-07"), printed.toString());
        assertEquals(0, new HRBaseServiceHelper("wtdtd_attrecordbase").queryOriginalArray("id", null).length);
    }
}
