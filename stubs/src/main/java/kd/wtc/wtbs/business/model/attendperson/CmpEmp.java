/* Stand-in for the sibling module's person-in-company (management scope) record (can't be had): one version of it. */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class CmpEmp extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    public CmpEmp(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }
}
