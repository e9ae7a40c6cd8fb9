/* Stand-in for the sibling module's attendance state info of one file (can't be had): the stop-attendance (interruption) flag and range, and the date results are locked to. */
package kd.wtc.wtp.common.model.attstateinfo;

import java.io.Serializable;
import java.util.Date;

public class AttStateInfoBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long fileBoid;
    private final Boolean infoExc;
    private final Date excStartDate;
    private final Date excEndDate;
    private final Date lockTo;

    public AttStateInfoBO(Long fileBoid, Boolean infoExc, Date excStartDate, Date excEndDate, Date lockTo) {
        this.fileBoid = fileBoid;
        this.infoExc = infoExc;
        this.excStartDate = excStartDate;
        this.excEndDate = excEndDate;
        this.lockTo = lockTo;
    }

    public Long getFileBoid() {
        return fileBoid;
    }

    /** Whether the file has an interruption whose results still need clearing; null when unknown. */
    public Boolean getInfoExc() {
        return infoExc;
    }

    public Date getExcStartDate() {
        return excStartDate;
    }

    public Date getExcEndDate() {
        return excEndDate;
    }

    public Date getLockTo() {
        return lockTo;
    }
}
