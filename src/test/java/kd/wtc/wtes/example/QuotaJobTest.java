package kd.wtc.wtes.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

class QuotaJobTest {

    @BeforeEach
    void setUp() {
        System.setProperty("wtes.data", "example/data/quota.json");
        DataStore.clear();
    }

    private static List<String> amounts(QuotaJob.QuotaResult result, long personId) {
        return Arrays.stream(result.amounts.get("person " + personId + "  type 3001"))
                .map(value -> value.stripTrailingZeros().toPlainString()).collect(Collectors.toList());
    }

    /** The quota job: 5 days a half-year generated, the 2 stored leave days of March deducted, the first half-year's rest carried over and its quota line stored; the person without a quota plan is excluded with its reason */
    @Test
    void generatesDeductsTheStoredLeaveAndCarriesOver() {
        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals("SUCCESS", result.lines.get(601L));
        assertEquals(Arrays.asList("10", "2", "3", "0"), amounts(result, 601L));
        assertTrue(result.quotaLines.contains("file 1200 use until 2026-06-30  generated 5  usable 0  used 2"), result.quotaLines.toString());
        assertFalse(result.excluded.containsKey(601L));
        assertTrue(result.excluded.get(602L).contains("未配置【定额方案】"), result.excluded.get(602L));
    }

    /** One stored leave day less: one day deducted, and the carry-over is capped at the fixed 4 days */
    @Test
    void deductionFollowsTheStoredLeave() {
        DataStore.deleteByFilter("wtdtd_attrecorddetail", new QFilter[] {new QFilter("id", "=", 4102L)});

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals(Arrays.asList("10", "1", "4", "0"), amounts(result, 601L));
    }

    /** A person whose file ends on 2026-09-30: the capped carry-over of the first half-year and the second half-year's quota go with the departure */
    @Test
    void leavingPersonCarriesTheRestAtDeparture() {
        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals("SUCCESS", result.lines.get(603L));
        assertEquals(Arrays.asList("10", "0", "4", "9"), amounts(result, 603L));
    }

    /** The quota plan takes its rule by the rule engine: a policy returning no rule generates nothing */
    @Test
    void ruleEnginePlanUsesThePolicysRule() {
        DataStore.deleteByFilter("brm_policyrule", new QFilter[] {new QFilter("id", "=", 3171L)});

        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals(null, result.amounts.get("person 601  type 3001"));
    }
}
