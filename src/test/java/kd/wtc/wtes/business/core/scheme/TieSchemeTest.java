/*
 * Checks TieScheme as built through its non-time-sequence builder: the first phase is the same
 * object as the list's first element, id and number come from the builder call, and the phase list
 * handed out can't be modified. A scheme whose phase list is empty or never set has no first
 * phase, and an unset scheme also has an empty decision list.
 */
package kd.wtc.wtes.business.core.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TieSchemeTest {

    @Test
    void schemeStartsAtItsFirstPhaseAndKeepsPhasesReadOnly() {
        TiePhaseConfig first = new TiePhaseConfig();
        // A mutable list, so the exception at the end can only come from the list the scheme hands
        // out.
        List<TiePhaseConfig> phases = new ArrayList<>(Arrays.asList(first, new TiePhaseConfig()));
        TieScheme scheme = TieScheme.withNonTimeSeq(7L, "S01").phaseProperties(phases).priority(2)
            .accountType("1").build();

        assertSame(first, scheme.firstPhaseProperties());
        assertEquals(7L, scheme.getId());
        assertEquals("S01", scheme.getNumber());
        assertThrows(UnsupportedOperationException.class, () -> scheme.getPhaseProperties().clear());
    }

    @Test
    void schemeWithoutPhasesHasNoFirstPhase() {
        TieScheme scheme = TieScheme.withNonTimeSeq(8L, "S02").phaseProperties(new ArrayList<>()).build();
        assertNull(scheme.firstPhaseProperties());
        TieScheme unset = TieScheme.withNonTimeSeq(9L, "S03").build();
        assertNull(unset.firstPhaseProperties());
        assertTrue(unset.getPhaseDecisions().isEmpty());
    }
}
