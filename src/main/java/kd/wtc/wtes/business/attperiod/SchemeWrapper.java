/*
 * A total scheme together with the date it was chosen for; used as a map key, so equality is
 * by scheme and date.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtes.business.core.scheme.TieScheme;

public class SchemeWrapper {

    private final TieScheme tieScheme;

    private final LocalDate localDate;

    public SchemeWrapper(TieScheme tieScheme, LocalDate localDate) {
        this.tieScheme = tieScheme;
        this.localDate = localDate;
    }

    public TieScheme getTieScheme() {
        return tieScheme;
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SchemeWrapper)) {
            return false;
        }
        SchemeWrapper that = (SchemeWrapper) o;
        return Objects.equals(tieScheme, that.tieScheme) && Objects.equals(localDate, that.localDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tieScheme, localDate);
    }
}
