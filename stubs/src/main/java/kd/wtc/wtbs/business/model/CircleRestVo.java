/* Stand-in for the sibling module's quota cycle (can't be had): one cycle of a cycle set — its number, dates and attribution — plus the neighbouring file/cycle a quota run may link to it. */
package kd.wtc.wtbs.business.model;

import java.io.Serializable;
import java.util.Date;

public class CircleRestVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long cycSetId;
    private final int index;
    private final Date startDate;
    private final Date endDate;
    private final String assignDate;
    private Long preAttFileBoId;
    private Long nextAttFileBoId;
    private Long preCycSetId;
    private Integer preIndex;

    public CircleRestVo(Long cycSetId, int index, Date startDate, Date endDate, String assignDate) {
        this.cycSetId = cycSetId;
        this.index = index;
        this.startDate = startDate;
        this.endDate = endDate;
        this.assignDate = assignDate;
    }

    public Long getCycSetId() {
        return cycSetId;
    }

    public int getIndex() {
        return index;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public Long getPreAttFileBoId() {
        return preAttFileBoId;
    }

    public void setPreAttFileBoId(Long preAttFileBoId) {
        this.preAttFileBoId = preAttFileBoId;
    }

    public Long getNextAttFileBoId() {
        return nextAttFileBoId;
    }

    public void setNextAttFileBoId(Long nextAttFileBoId) {
        this.nextAttFileBoId = nextAttFileBoId;
    }

    public Long getPreCycSetId() {
        return preCycSetId;
    }

    public void setPreCycSetId(Long preCycSetId) {
        this.preCycSetId = preCycSetId;
    }

    public Integer getPreIndex() {
        return preIndex;
    }

    public void setPreIndex(Integer preIndex) {
        this.preIndex = preIndex;
    }

    @Override
    public String toString() {
        return "CircleRestVo{cycSet=" + cycSetId + ", index=" + index + ", " + startDate + ".." + endDate + ", assign=" + assignDate + '}';
    }
}
