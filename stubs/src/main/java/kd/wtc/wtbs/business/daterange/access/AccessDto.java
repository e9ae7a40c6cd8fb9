/* Stand-in for the sibling module's date-range condition (can't be had): the date types, date attributes and shift-off flag a day must have; an empty set or a null flag accepts any value. */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AccessDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Set<Long> dateTypeIds = new HashSet<>();
    private Set<String> dateAttributes = new HashSet<>();
    private Boolean off;

    public Set<Long> getDateTypeIds() {
        return dateTypeIds;
    }

    public void setDateTypeIds(Set<Long> dateTypeIds) {
        this.dateTypeIds = dateTypeIds == null ? new HashSet<>() : dateTypeIds;
    }

    public Set<String> getDateAttributes() {
        return dateAttributes;
    }

    public void setDateAttributes(Set<String> dateAttributes) {
        this.dateAttributes = dateAttributes == null ? new HashSet<>() : dateAttributes;
    }

    public Boolean getOff() {
        return off;
    }

    public void setOff(Boolean off) {
        this.off = off;
    }
}
