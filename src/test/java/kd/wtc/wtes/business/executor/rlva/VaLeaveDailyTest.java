package kd.wtc.wtes.business.executor.rlva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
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
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.init.TieInitializerBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.example.WtesExample;

class VaLeaveDailyTest {
    private String data;

    @BeforeEach
    void setUp() throws Exception {
        data = Paths.get(getClass().getResource("/daily-leave.json").toURI()).toString();
        System.setProperty("wtes.data", data);
        DataStore.clear();
    }

    /** Stored leave items of one day: "item" -> "value seconds" */
    private Map<String, String> leaveItems(String date) throws Exception {
        WtesExample.main(new String[] {"daily", data, "2026-12-02", "2026-12-04"});
        Map<String, String> stored = new TreeMap<>();
        for (DynamicObject detail : new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray(
                "owndate,attitemid.number,value,valuesecond", new QFilter[0])) {
            String number = detail.getString("attitemid.number");
            if (WTCDateUtils.toLocalDate(detail.getDate("owndate")).toString().equals(date)
                    && (number.startsWith("VA_") || number.startsWith("ANNUAL_"))) {
                stored.put(number, detail.getBigDecimal("value").stripTrailingZeros().toPlainString() + " "
                        + detail.getBigDecimal("valuesecond").stripTrailingZeros().toPlainString());
            }
        }
        return stored;
    }

    private static Map<String, String> items(String shiftHours, String days, String seconds) {
        Map<String, String> items = new TreeMap<>();
        items.put("VA_SHIFT_HOUR", shiftHours + " " + seconds);
        items.put("VA_ROUND_DAY", days + " " + seconds);
        items.put("ANNUAL_LEAVE_DAY", days + " " + seconds);
        return items;
    }

    /** A whole-day leave on the day shift books the shift's standard hours and one day */
    @Test
    void wholeDayLeaveBooksTheShiftHours() throws Exception {
        assertEquals(items("8", "1", "28800"), leaveItems("2026-12-03"));
    }

    /**
     * A first-half leave books the work sessions before the middle point (13:00), the lunch break left out: 09:00-12:00
     * = 3 hours = 0.375 day, which the leave rule's round rule (0.5 day, up) makes half a day
     */
    @Test
    void halfDayLeaveLeavesOutTheBreakAndIsRoundedByTheRule() throws Exception {
        assertEquals(items("3", "0.5", "10800"), leaveItems("2026-12-04"));
    }

    /** A leave from 23:00 to 03:00 falls on the night shift (22:00-06:00) of the day it starts: 4 hours */
    @Test
    void leaveAcrossMidnightFallsOnTheNightShift() throws Exception {
        assertEquals(items("4", "0.5", "14400"), leaveItems("2026-12-02"));
    }

    /** A leave node that matched no leave rule is left out of the rounding, not an error */
    @Test
    void roundingLeavesOutANodeWithoutRule() {
        TieDataNodeStd node = TieDataNodeStd.of(new TieDataNodeCore<>(new TimeBucket(), "1030", "LE_1010_S"));
        assertTrue(new VaRoundEvaluator().dealRound(LocalDate.of(2026, 12, 3), Collections.singletonList(node),
                Collections.emptyMap(), null, null).isEmpty());
    }

    /** An exact-time leave from 12-02 23:00 to 12-04 03:00 covers the day shift of 12-03 (09:00-18:00), and no more */
    @Test
    void exactTimeLeaveIsClippedToTheShiftOfAMiddleDay() {
        HRBaseServiceHelper vaApply = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject bill = vaApply.loadSingle(3101L);
        for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
            if (entry.getLong("id") == 3111L) {
                entry.set("entryenddate", WTCDateUtils.toDate(LocalDateTime.of(2026, 12, 4, 3, 0)));
            }
        }
        vaApply.saveOne(bill);
        AttBillTimeBucketData data = (AttBillTimeBucketData) new TieInitializerBillTimeBucket().init(new InitParamRequest(
                Collections.singletonList(501L), LocalDate.of(2026, 12, 1), LocalDate.of(2026, 12, 5), null, null)).getInitData();

        AttBillTimeBucket bucket = data.getBillTimeBuckets(501L, "VA", LocalDate.of(2026, 12, 3)).stream()
                .filter(b -> b.getId() == 3111L).findFirst().get();
        assertEquals(LocalDateTime.of(2026, 12, 3, 9, 0), bucket.getStartTime());
        assertEquals(LocalDateTime.of(2026, 12, 3, 18, 0), bucket.getEndTime());
    }
}
