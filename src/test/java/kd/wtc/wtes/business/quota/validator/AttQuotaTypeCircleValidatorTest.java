/*
 * Checks that AttQuotaTypeCircleValidator rejects a person whose legal attendance file has a quota
 * cycle lying wholly outside the file's dates. The file, its cycle map and the person range are
 * built by hand, and the person is passed to prepare as the subject. Then validate must throw
 * TieLineValidatorException, and the validator must also mark the file illegal and store the same
 * message on it.
 */
package kd.wtc.wtes.business.quota.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.validator.TieLineValidatorException;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;

class AttQuotaTypeCircleValidatorTest {

    /** A legal file whose only quota cycle ends before the file starts: marked illegal and the line rejected */
    @Test
    void cycleOutsideTheFileIsRejected() {
        AttFileInfo file = new AttFileInfo();
        file.setLegal(Boolean.TRUE);
        file.setStartDate(WTCDateUtils.toDate(java.time.LocalDate.of(2026, 1, 1)));
        file.setEndDate(WTCDateUtils.toDate(java.time.LocalDate.of(2026, 12, 31)));
        Map<Long, QuotaCycInfo> typeCircleMap = new HashMap<>();
        // Quota type 3001 has a single cycle, 2025-01-01 to 2025-12-31, which ends the day before
        // the file's 2026-01-01 start.
        typeCircleMap.put(3001L, new QuotaCycInfo(Collections.singletonList(new CircleRestVo(1L, 1,
                WTCDateUtils.toDate(java.time.LocalDate.of(2025, 1, 1)), WTCDateUtils.toDate(java.time.LocalDate.of(2025, 12, 31)), "2025")), 0L, 0L, null));
        file.setTypeCircleMap(typeCircleMap);
        AttPersonRange subject = new AttPersonRange();
        subject.setPersonId(601L);
        subject.setAttFileInfoList(Collections.singletonList(file));

        AttQuotaTypeCircleValidator validator = new AttQuotaTypeCircleValidator();
        // prepare must run before validate; every other argument is null or an empty map, so only
        // the subject decides the result.
        validator.prepare(null, new HashMap<>(), new HashMap<>(), subject, new HashMap<>());
        TieLineValidatorException rejected = assertThrows(TieLineValidatorException.class, validator::validate);

        assertEquals(Boolean.FALSE, file.getLegal());
        // The message stored on the file equals the thrown exception's message.
        assertEquals(rejected.getMessage(), file.getMessage());
    }
}
