/*
 * Runs the example daily command over the daily-punch test resource and checks the attendance
 * hours stored for each person. After the run it reads every stored base record, then that
 * record's detail rows, keeping items whose number ends in ATT_HOUR. Values are keyed by person
 * and item number and have trailing zeros stripped, so a stored 2.00 compares as "2".
 */
package kd.wtc.wtes.business.executor.rlra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.example.WtesExample;

class RawTimeEvaluatorDailyTest {
    private String data;

    @BeforeEach
    void setUp() throws Exception {
        // Resolved to a file-system path; the same path goes both to the property and to the
        // command's arguments.
        data = Paths.get(getClass().getResource("/daily-punch.json").toURI()).toString();
        System.setProperty("wtes.data", data);
        DataStore.clear();
    }

    /** Punch pairs become raw time; the attendance step sums them into original/actual attendance hours */
    @Test
    void punchCardsGiveAttendanceHours() throws Exception {
        WtesExample.main(new String[] {"daily", data, "2026-12-04", "2026-12-05"});

        Map<String, String> stored = new TreeMap<>();
        // A null filter reads every base row; the key leaves out the day, so a second day with the
        // same item for a person would overwrite the first.
        for (DynamicObject base : new HRBaseServiceHelper("wtdtd_attrecordbase").queryOriginalArray("id,personid", null)) {
            for (DynamicObject detail : new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray(
                    "attitemid.number,value", new QFilter[] {new QFilter("attmain.id", "=", base.getLong("id"))})) {
                String number = detail.getString("attitemid.number");
                if (number.endsWith("ATT_HOUR")) {
                    stored.put(base.getLong("personid") + " " + number, detail.getBigDecimal("value").stripTrailingZeros().toPlainString());
                }
            }
        }

        Map<String, String> expected = new TreeMap<>();
        // 501: 08:55-18:10; 502: 09:00-11:00
        expected.put("501 ORI_ATT_HOUR", "9.25");
        expected.put("501 ACT_ATT_HOUR", "9.25");
        expected.put("502 ORI_ATT_HOUR", "2");
        expected.put("502 ACT_ATT_HOUR", "2");
        assertEquals(expected, stored);
    }
}
