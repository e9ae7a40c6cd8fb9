/*
 * Parameters of one summary pass: the per-person requests, the calculation version and the
 * subjects that take part.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;

import kd.wtc.wtbs.business.subject.AttSubject;

public class SummaryPara {

    private final List<AttPeriodSummaryRequest> summaryRequests;

    private final String version;

    private final List<AttSubject> attSubjects;

    public SummaryPara(List<AttPeriodSummaryRequest> summaryRequests, String version, List<AttSubject> attSubjects) {
        this.summaryRequests = summaryRequests;
        this.version = version;
        this.attSubjects = attSubjects;
    }

    public List<AttPeriodSummaryRequest> getSummaryRequests() {
        return summaryRequests;
    }

    public String getVersion() {
        return version;
    }

    public List<AttSubject> getAttSubjects() {
        return attSubjects;
    }
}
