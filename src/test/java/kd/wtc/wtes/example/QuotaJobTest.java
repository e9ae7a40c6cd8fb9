package kd.wtc.wtes.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;

class QuotaJobTest {

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("wtes.data", Paths.get(getClass().getResource("/quota-two-persons.json").toURI()).toString());
        DataStore.clear();
    }

    /** The quota job: the person whose file has no quota plan is excluded with the validator's reason, the other one runs */
    @Test
    void personWithoutQuotaFileIsExcludedWithItsMessage() {
        QuotaJob.QuotaResult result = QuotaJob.run(LocalDate.of(2026, 1, 1), LocalDate.of(2026, 12, 31));

        assertEquals("SUCCESS", result.lines.get(601L));
        assertFalse(result.excluded.containsKey(601L));
        assertTrue(result.excluded.get(602L).contains("未配置【定额方案】"), result.excluded.get(602L));
    }
}
