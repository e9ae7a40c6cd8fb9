/*
 * Checks two rules of AttBillTimeBucket's builder: a bucket missing either its start or its end
 * time counts as having no time, and a builder yields a bucket only once.
 */
package kd.wtc.wtes.business.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class AttBillTimeBucketTest {

    @Test
    void bucketWithoutEitherBoundHasNoTime() {
        LocalDateTime start = LocalDateTime.of(2026, 12, 1, 9, 0);
        assertFalse(AttBillTimeBucket.with().startTime(start).endTime(start.plusHours(2)).build().isNonTime());
        // A start time alone, or an end time alone as on the next line, is enough to make
        // isNonTime true.
        assertTrue(AttBillTimeBucket.with().startTime(start).build().isNonTime());
        assertTrue(AttBillTimeBucket.with().endTime(start).build().isNonTime());
    }

    @Test
    void builderIsSpentOnceBuilt() {
        AttBillTimeBucket.Builder builder = AttBillTimeBucket.with().id(1L);
        builder.build();
        // After the first build, build returns null and setters throw NullPointerException, so one
        // builder cannot make two buckets.
        assertNull(builder.build());
        assertThrows(NullPointerException.class, () -> builder.id(2L));
    }
}
