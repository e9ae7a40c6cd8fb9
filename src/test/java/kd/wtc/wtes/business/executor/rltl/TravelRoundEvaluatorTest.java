package kd.wtc.wtes.business.executor.rltl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.example.WtesExample;

class TravelRoundEvaluatorTest {

    /**
     * Trip bills in daily-punch.json, on 2026-12-04: person 501 travels 10:00-12:50 under a rule rounding down to half hours,
     * person 502 travels 13:00-14:10 under a rule whose round rule doesn't exist.
     * 2h50m of travel is rounded down to 2.5 hours, the 20 minutes lost are kept as the invalid item; without a round rule nothing is lost
     */
    @Test
    void tripDurationIsRoundedByTheRoundRule() throws Exception {
        String data = Paths.get(getClass().getResource("/daily-punch.json").toURI()).toString();
        System.setProperty("wtes.data", data);
        DataStore.clear();
        WtesExample.main(new String[] {"daily", data, "2026-12-04", "2026-12-05"});

        Map<String, String> stored = new TreeMap<>();
        for (DynamicObject base : new HRBaseServiceHelper("wtdtd_attrecordbase").queryOriginalArray("id,personid,owndate", null)) {
            for (DynamicObject detail : new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray(
                    "attitemid.number,value", new QFilter[] {new QFilter("attmain.id", "=", base.getLong("id"))})) {
                String number = detail.getString("attitemid.number");
                if (number.startsWith("T")) {
                    stored.put(base.getLong("personid") + " " + number, detail.getBigDecimal("value").stripTrailingZeros().toPlainString());
                }
            }
        }
        Map<String, String> expected = new TreeMap<>();
        expected.put("501 TRAVEL_HOUR", "2.5");
        expected.put("501 TL_INVALID", "0.333333");
        expected.put("502 TRAVEL_HOUR", "1.166667");
        expected.put("502 TL_INVALID", "0");
        assertEquals(expected, stored);
    }
}
