/* Stand-in for the sibling module's date type of a roster day (can't be had): carries the date-type id (0 = none). */
package kd.wtc.wtbs.common.model.common;

public class DateType {

    private final long id;

    public DateType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
