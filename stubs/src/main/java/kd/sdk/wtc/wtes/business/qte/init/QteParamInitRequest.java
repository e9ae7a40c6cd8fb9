/* Stand-in for the platform SDK's quota init request seen by plug-ins (can't be had): persons, date range and the quota request. */
package kd.sdk.wtc.wtes.business.qte.init;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtes.business.qte.QteRequest;

public class QteParamInitRequest {

    private final List<Long> attPersonIds;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final QteRequest request;

    public QteParamInitRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, QteRequest request) {
        this.attPersonIds = attPersonIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
    }

    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public QteRequest getRequest() {
        return request;
    }
}
