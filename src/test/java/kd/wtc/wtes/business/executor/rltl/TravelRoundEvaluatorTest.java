package kd.wtc.wtes.business.executor.rltl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.example.WtesExample;

class TravelRoundEvaluatorTest {

    /**
     * Test step before the travel rounding in daily-punch.json, on 2026-12-04: person 501 travels 10:00-12:50 under a rule
     * rounding down to half hours, person 502 travels 13:00-14:10 under a rule whose round rule doesn't exist
     */
    public static class Trip implements TieEvaluatorStd {
        @Override
        public TieDataResultStd doEvaluate(TieContextStd context) {
            return doEvaluate(context, null);
        }

        @Override
        public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
            LocalDate day = context.getChainDate();
            if (!day.equals(LocalDate.of(2026, 12, 4))) {
                return TieDataResultStd.success(Collections.emptyList());
            }
            boolean first = context.getAttPersonId() == 501L;
            TimeBucket trip = first ? new TimeBucket(day.atTime(10, 0), day.atTime(12, 50)) : new TimeBucket(day.atTime(13, 0), day.atTime(14, 10));
            trip.setMatchedRule(first ? new TravelEntry(1L, "TL01", 2010L, 2101L) : new TravelEntry(2L, "TL02", 2010L, 2199L));
            return TieDataResultStd.success(Collections.singletonList(trip));
        }
    }

    /** 2h50m of travel is rounded down to 2.5 hours, the 20 minutes lost are kept as the invalid item; without a round rule nothing is lost */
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
