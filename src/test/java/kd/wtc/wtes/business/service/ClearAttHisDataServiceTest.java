/*
 * Runs the example's "clear" command for attendance file 1100 and checks that only that file's
 * data is removed. Before the run, the test saves one December total with one detail row for each
 * of two persons. Daily records and totals can then be counted both for the cleared file (1100,
 * person 501) and for the kept one (1200, person 502).
 */
package kd.wtc.wtes.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.example.WtesExample;

class ClearAttHisDataServiceTest {

    private static final String DATA = "example/data/daily.json";

    @BeforeEach
    void setUp() {
        System.setProperty("wtes.data", DATA);
        DataStore.clear();
    }

    @Test
    void clearingOnePersonsFileRemovesThatPersonsDaysAndTotalsOnly() throws Exception {
        // totals of December as an earlier period summary left them, one item each
        saveTotal(1100L, 501L);
        saveTotal(1200L, 502L);

        // The arguments are the command, the data file, and the id of the file to clear.
        WtesExample.main(new String[] {"clear", DATA, "1100"});

        assertEquals(0, count("wtdtd_attrecordbase", "attfileid", 1100L));
        assertEquals(0, count("wtctd_atttotalbase", "attfileid", 1100L));
        // A detail hangs off its total by attmain = 9000 + person id, so 9501 is the detail under
        // 501's total, which is removed with it.
        assertEquals(0, count("wtctd_atttotaldetail", "attmain", 9501L));
        // File 1200's daily records stay, seven of them, as the data holds.
        assertEquals(7, count("wtdtd_attrecordbase", "attfileid", 1200L));
        assertEquals(1, count("wtctd_atttotaldetail", "attmain", 9502L));
    }

    private static void saveTotal(long attFileBoId, long personId) {
        DynamicObject total = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotalbase");
        // The id 9000 + person id gives 9501 and 9502, the values that the detail's attmain and
        // the assertions use.
        total.set("id", 9000L + personId);
        total.set("attfileid", attFileBoId);
        total.set("personid", personId);
        total.set("perperiodbegindate", WTCDateUtils.toDate(LocalDate.of(2026, 12, 1)));
        total.set("perperiodenddate", WTCDateUtils.toDate(LocalDate.of(2026, 12, 31)));
        new HRBaseServiceHelper("wtctd_atttotalbase").saveOne(total);
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
        detail.set("attmain", 9000L + personId);
        detail.set("attitemid", 800L);
        // The value 5 is not checked; only whether the row still exists is counted.
        detail.set("valuelong", 5);
        new HRBaseServiceHelper("wtctd_atttotaldetail").saveOne(detail);
    }

    private static int count(String entity, String field, long value) {
        // Counts the rows whose field equals the value by querying only their ids.
        return new HRBaseServiceHelper(entity).queryOriginalArray("id", new QFilter[] {new QFilter(field, "=", value)}).length;
    }
}
