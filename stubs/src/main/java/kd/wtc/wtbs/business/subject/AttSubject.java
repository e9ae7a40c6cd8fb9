/* Stand-in for the sibling module's calculation subject (can't be had): a person, the date range to calculate and the person's attendance files (by boid) in it. */
package kd.wtc.wtbs.business.subject;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class AttSubject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long attPersonId;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final List<AttFileBo> attFileBos = new ArrayList<>();

    public AttSubject(long attPersonId, LocalDate startDate, LocalDate endDate) {
        this.attPersonId = attPersonId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public List<AttFileBo> getAttFileBos() {
        return Collections.unmodifiableList(attFileBos);
    }

    /** Adds the file (once) and returns its entry. */
    public AttFileBo addAttFileBo(long attFileBoid) {
        for (AttFileBo bo : attFileBos) {
            if (bo.attFileBoid == attFileBoid) {
                return bo;
            }
        }
        AttFileBo bo = new AttFileBo(this, attFileBoid);
        attFileBos.add(bo);
        return bo;
    }

    @Override
    public String toString() {
        return "AttSubject{attPersonId=" + attPersonId + ", " + startDate + ".." + endDate + ", files=" + attFileBos + '}';
    }

    public static class AttFileBo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final AttSubject attSubject;
        private final long attFileBoid;

        AttFileBo(AttSubject attSubject, long attFileBoid) {
            this.attSubject = attSubject;
            this.attFileBoid = attFileBoid;
        }

        public AttSubject getAttSubject() {
            return attSubject;
        }

        public long getAttFileBoid() {
            return attFileBoid;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AttFileBo)) {
                return false;
            }
            AttFileBo other = (AttFileBo) o;
            return attFileBoid == other.attFileBoid && attSubject.attPersonId == other.attSubject.attPersonId;
        }

        @Override
        public int hashCode() {
            return Objects.hash(attSubject.attPersonId, attFileBoid);
        }

        @Override
        public String toString() {
            return String.valueOf(attFileBoid);
        }
    }
}
