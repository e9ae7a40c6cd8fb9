/* Stand-in for the sibling module's attendance-person history result (can't be had): the persons found. */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.List;

public class AttendPersonHisResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<AttendPerson> attendPeople;

    public AttendPersonHisResult(List<AttendPerson> attendPeople) {
        this.attendPeople = attendPeople;
    }

    public List<AttendPerson> getAttendPeople() {
        return attendPeople;
    }
}
