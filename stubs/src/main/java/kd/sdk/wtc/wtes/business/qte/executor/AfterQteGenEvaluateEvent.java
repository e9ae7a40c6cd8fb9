/* Stand-in for the platform SDK's after-generation event (can't be had): which generation kind ran, for whom, and the quota details it produced. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.time.LocalDate;
import java.util.List;

public class AfterQteGenEvaluateEvent {

    private final String genType;
    private final long attPersonId;
    private final Long qtTypeId;
    private final LocalDate chainDate;
    private final List<QuotaDetail> quotaDetails;

    public AfterQteGenEvaluateEvent(String genType, long attPersonId, Long qtTypeId, LocalDate chainDate,
                                    List<QuotaDetail> quotaDetails) {
        this.genType = genType;
        this.attPersonId = attPersonId;
        this.qtTypeId = qtTypeId;
        this.chainDate = chainDate;
        this.quotaDetails = quotaDetails;
    }

    public String getGenType() {
        return genType;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public List<QuotaDetail> getQuotaDetails() {
        return quotaDetails;
    }
}
