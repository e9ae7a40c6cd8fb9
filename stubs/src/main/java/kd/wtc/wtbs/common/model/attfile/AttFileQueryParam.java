/* Stand-in for the sibling module's attendance file query parameters (can't be had): the persons, period, status and fields of a file version query. */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

public class AttFileQueryParam {

    /** The fields the attendance calculation reads from a file version row. */
    public static final String attCalProperties = "id,boid,attperson.id,bsed,bsled,atttag,atttag.attendstatus,org";

    private Set<Long> attPersonSetIds;
    private Date startDate;
    private Date endDate;
    private String attStatus;
    private String properties;

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
