/*
 * Checks the period summary written after a daily run of the example data. Period totals must
 * match the stored day values adjusted by trims and moves, his copies depend on a system
 * parameter, a failed person's later totals are removed, and the increase/decrease rule adds its
 * bonus item. Each test edits stored rows through DataStore and runs WtesExample in daily mode
 * over the same range. It then reads the total header rows (wtctd_atttotalbase) and detail rows
 * (wtctd_atttotaldetail) back.
 */
package kd.wtc.wtes.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.example.WtesExample;

class AttPeriodSummaryCallbackTest {
    private static final String DATA = "example/data/daily.json";

    @BeforeEach
    void setUp() {
        // Every test starts with wtes.data set to the same file it passes to the run, and with
        // DataStore cleared.
        System.setProperty("wtes.data", DATA);
        DataStore.clear();
    }

    @AfterEach
    void tearDown() {
        // Removes the parameter that hisCopiesOnlyWithTheParameterOn sets, so the other tests run
        // with his copies off.
        System.clearProperty("wtte.checkboxfield1");
    }

    /** The daily run's finish callback writes per person, period and item the sum of the stored day values in the period */
    @Test
    void periodTotalsEqualTheStoredDaysOfThePeriod() throws Exception {
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        // Keys are the person id, a space and the item id, such as "501 810", which match the keys
        // the trim loop below builds.
        Map<String, BigDecimal> totals = new TreeMap<>();
        Map<String, BigDecimal> dayTotals = new TreeMap<>();
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        for (DynamicObject total : new HRBaseServiceHelper("wtctd_atttotalbase")
                .queryOriginalArray("id,personid,attfileid,perperiodbegindate,perperiodenddate", null)) {
            String person = total.getLong("personid") + " ";
            // Adds the detail values of this header to the person's item totals.
            for (DynamicObject detail : detailHelper.queryOriginalArray("attitemid,valuelong",
                    new QFilter[] {new QFilter("attmain", "=", total.getLong("id"))})) {
                totals.merge(person + detail.getLong("attitemid"), detail.getBigDecimal("valuelong"), BigDecimal::add);
            }
            Date begin = total.getDate("perperiodbegindate");
            Date end = total.getDate("perperiodenddate");
            // Adds up the day values of the header's attendance file whose own date lies within
            // the period, both ends included.
            for (DynamicObject day : new HRBaseServiceHelper("wtdtd_attrecorddetail").queryOriginalArray("attitemid.id,valuelong",
                    new QFilter[] {new QFilter("attmain.attfileid", "=", total.getLong("attfileid")),
                            new QFilter("attmain.owndate", ">=", begin), new QFilter("attmain.owndate", "<=", end)})) {
                dayTotals.merge(person + day.getLong("attitemid.id"), day.getBigDecimal("valuelong"), BigDecimal::add);
            }
        }
        // the increase/decrease rule's bonus item (1220) is no stored day item
        assertEquals(new BigDecimal(1), totals.remove("501 1220"));
        // trims, resets and moves (the moved value reaches bemoveitemid) change the totals by their rows
        for (DynamicObject trim : new HRBaseServiceHelper("wtte_periodmovedetail").queryOriginalArray(
                "personid,attitemid,bemoveitemid,valuebefore,valueafter", null)) {
            // change is valueafter minus valuebefore, so the trim from 40 to 42 adds 2 to item
            // 810. A move's target gets the negated change, so a source that falls by 1 raises its
            // target by 1.
            BigDecimal change = trim.getBigDecimal("valueafter").subtract(trim.getBigDecimal("valuebefore"));
            dayTotals.merge(trim.getLong("personid") + " " + trim.getLong("attitemid"), change, BigDecimal::add);
            // A bemoveitemid of 0 marks a row that has no target item.
            if (trim.getLong("bemoveitemid") != 0) {
                dayTotals.merge(trim.getLong("personid") + " " + trim.getLong("bemoveitemid"), change.negate(), BigDecimal::add);
            }
        }
        // Without this check, two empty maps would pass the comparison below.
        assertFalse(totals.isEmpty());
        assertEquals(strip(dayTotals), strip(totals));
        // With the parameter unset, no his header rows are written.
        assertEquals(0, new HRBaseServiceHelper("wtctd_atttotalbasehis").queryOriginalArray("id", null).length);
    }

    /** The his copies are written only with the system parameter wtte/checkboxfield1 ticked */
    @Test
    void hisCopiesOnlyWithTheParameterOn() throws Exception {
        System.setProperty("wtte.checkboxfield1", "true");
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        // Headers and details must each have as many his copies as there are rows; the run yields
        // 2 headers.
        int mains = new HRBaseServiceHelper("wtctd_atttotalbase").queryOriginalArray("id", null).length;
        int details = new HRBaseServiceHelper("wtctd_atttotaldetail").queryOriginalArray("id", null).length;
        assertEquals(2, mains);
        assertEquals(mains, new HRBaseServiceHelper("wtctd_atttotalbasehis").queryOriginalArray("id", null).length);
        assertEquals(details, new HRBaseServiceHelper("wtctd_atttotaldetailhis").queryOriginalArray("id", null).length);
    }

    /** A failed person (a roster day with a bad date attribute) loses his totals of later periods; the others keep theirs */
    @Test
    void failedPersonIsClearedAfterTheSavedPeriod() throws Exception {
        // Gives roster 1703 an invalid date attribute so the run fails for the person the roster
        // belongs to; the assertions expect that person to be 501.
        DynamicObject roster = DataStore.loadSingle("wtbd_roster", 1703L);
        roster.set("dateattribute", "x");
        java.util.List<DynamicObject> rows = new java.util.ArrayList<>(java.util.Collections.singletonList(roster));
        DataStore.save("wtbd_roster", rows);
        rows.clear();
        // Seeds one header per person in a later period, with ids 90501 and 90502, to see which of
        // them survive the run.
        for (long person : new long[] {501L, 502L}) {
            DynamicObject later = new DynamicObject(DataStore.type("wtctd_atttotalbase"));
            later.set("id", 90000L + person);
            later.set("personid", person);
            later.set("perperiodbegindate", "2027-01-01");
            rows.add(later);
        }
        DataStore.save("wtctd_atttotalbase", rows);
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        // The failing person's later header is deleted, while 502's stays.
        assertEquals(0, new HRBaseServiceHelper("wtctd_atttotalbase").queryOriginalArray("id",
                new QFilter[] {new QFilter("id", "=", 90501L)}).length);
        assertEquals(1, new HRBaseServiceHelper("wtctd_atttotalbase").queryOriginalArray("id",
                new QFilter[] {new QFilter("id", "=", 90502L)}).length);
    }

    /** File 1100's increase/decrease rule adds 1 bonus hour to a period with 2 or more overtime hours; 502's file has no plan */
    @Test
    void incrDecrRuleAddsItsResultItemToThePeriodTotal() throws Exception {
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        // 501 reaches the bonus of 1 on item 1220, while 502 has 2.5 on item 1210 and no 1220 row,
        // so itemTotal returns null.
        assertEquals("1", itemTotal(501L, 1220L));
        assertEquals("2.5", itemTotal(502L, 1210L));
        assertEquals(null, itemTotal(502L, 1220L));
    }

    /** The plan taking its rule by the rule engine gets the rule the policy names */
    @Test
    void incrDecrRuleFromTheRuleEngine() throws Exception {
        // Switches plan 1451 to setruleway "2", and points rule engine set 1801 and policy 1811 at
        // the plan and at rule 1460. The rule then comes through the engine and must yield the
        // same bonus.
        DynamicObject plan = DataStore.loadSingle("wtp_attfileidplan", 1451L);
        plan.set("setruleway", "2");
        DataStore.save("wtp_attfileidplan", java.util.Collections.singletonList(plan));
        DynamicObject set = DataStore.loadSingle("wtbs_ruleengineset", 1801L);
        set.set("planid", 1451L);
        set.set("ruleentity", "wtp_incdecrules");
        DataStore.save("wtbs_ruleengineset", java.util.Collections.singletonList(set));
        DynamicObject policy = DataStore.loadSingle("brm_policyrule", 1811L);
        policy.getDynamicObject("rule").set("id", 1460L);
        DataStore.save("brm_policyrule", java.util.Collections.singletonList(policy));
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        assertEquals("1", itemTotal(501L, 1220L));
    }

    /**
     * Returns the first detail value found for the item across the person's headers, as plain text
     * without trailing zeros (42.000 becomes "42"); returns null when no row exists.
     */
    private static String itemTotal(long person, long item) {
        for (DynamicObject total : new HRBaseServiceHelper("wtctd_atttotalbase").queryOriginalArray("id",
                new QFilter[] {new QFilter("personid", "=", person)})) {
            for (DynamicObject detail : new HRBaseServiceHelper("wtctd_atttotaldetail").queryOriginalArray("valuelong",
                    new QFilter[] {new QFilter("attmain", "=", total.getLong("id")), new QFilter("attitemid", "=", item)})) {
                return detail.getBigDecimal("valuelong").stripTrailingZeros().toPlainString();
            }
        }
        return null;
    }

    /** A trim (wtte_attrecordadjust) adds its value to the person's period total of the item and writes its wtte_periodmovedetail row */
    @Test
    void trimAddsItsValueToThePeriodTotal() throws Exception {
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        // Reads only the trim rows of the detail table, which also holds resets and moves.
        DynamicObject[] trims = new HRBaseServiceHelper("wtte_periodmovedetail").queryOriginalArray(
                "personid,attPeriodId,adjusttype,attitemid,valuebefore,valueafter", new QFilter[] {new QFilter("adjusttype", "=", "trim")});
        assertEquals(1, trims.length);
        // One string compares person, period, type, item and the before and after values at once:
        // 501, period 700, item 810, going from 40 to 42.
        assertEquals("501 700 trim 810 40 42", trims[0].getLong("personid") + " " + trims[0].get("attPeriodId") + " "
                + trims[0].get("adjusttype") + " " + trims[0].get("attitemid") + " "
                + trims[0].getBigDecimal("valuebefore").stripTrailingZeros().toPlainString() + " "
                + trims[0].getBigDecimal("valueafter").stripTrailingZeros().toPlainString());
        // The period total of item 810 equals the trim's valueafter.
        assertEquals("42", itemTotal(501L, 810L));
    }

    /** A move reaches its target whether the target's row comes before its source row or its copy is already in the output */
    @Test
    void moveReachesTargetRowsBeforeAndAfterTheSource() throws Exception {
        // Three moves: 1210 by 1 into 1040, 1210 by 1 into 820, and 2001 by 0.5 into 820. The
        // asserts expect both sources to end at 0.
        move(9703L, 1210L, 1040L, "1");
        move(9704L, 1210L, 820L, "1");
        move(9705L, 2001L, 820L, "0.5");
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        assertEquals("18.916667", itemTotal(501L, 1040L));
        assertEquals("41.5", itemTotal(501L, 820L));
        assertEquals("0", itemTotal(501L, 1210L));
        assertEquals("0", itemTotal(501L, 2001L));
    }

    /** One source row moved into two items without rows of the period gives both items their rows */
    @Test
    void movesOfOneRowIntoTwoNewItems() throws Exception {
        // A single move of 0.5 from 1210 into 6510; 1210 keeps 0.5, and 6510 gets a new row of
        // 0.5.
        move(9704L, 1210L, 6510L, "0.5");
        WtesExample.main(new String[] {"daily", DATA, "2026-12-01", "2026-12-07"});

        assertEquals("1", itemTotal(501L, 1200L));
        assertEquals("0.5", itemTotal(501L, 6510L));
        assertEquals("0.5", itemTotal(501L, 1210L));
    }

    /**
     * Copies adjust row 9703 under the given id with the given item, target and value, and saves
     * it; called with 9703, the saved row keeps the source's own id.
     */
    private static void move(long id, long item, long target, String value) {
        DynamicObject move = DataStore.loadSingle("wtte_attrecordadjust", 9703L);
        move.set("id", id);
        move.set("attitemid", item);
        move.set("bemoveitemid", target);
        move.set("valueupdate", new BigDecimal(value));
        DataStore.save("wtte_attrecordadjust", java.util.Collections.singletonList(move));
    }

    private static Map<String, String> strip(Map<String, BigDecimal> values) {
        Map<String, String> stripped = new TreeMap<>();
        // Rounds half up to 4 places and strips zeros, so equal sums with different scales match:
        // 2.50 and 2.5000 both become "2.5".
        values.forEach((key, value) -> stripped.put(key, value.setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()));
        return stripped;
    }
}
