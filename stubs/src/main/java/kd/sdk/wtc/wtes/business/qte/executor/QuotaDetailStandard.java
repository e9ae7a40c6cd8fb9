/* Stand-in for the platform SDK's plain quota detail (can't be had): the values of one quota line as handed to plug-ins. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaDetailStandard implements QuotaDetail {

    private final Long bid;
    private final Long attFileVid;
    private final Long orgId;
    private final Long qtTypeId;
    private final Long periodCircleId;
    private final Integer periodNum;
    private final String source;
    private final BigDecimal genValue;
    private final Date genStartDate;
    private final Date genEndDate;
    private final Date useStartDate;
    private final Date useEndDate;
    private final BigDecimal ownValue;
    private final BigDecimal ownOdValue;
    private final BigDecimal usableValue;
    private final BigDecimal canBeOdValue;
    private final Date changeDate;

    public QuotaDetailStandard(Long bid, Long attFileVid, Long orgId, Long qtTypeId, Long periodCircleId, Integer periodNum,
                               String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate,
                               Date useEndDate, BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue,
                               BigDecimal canBeOdValue, Date changeDate) {
        this.bid = bid;
        this.attFileVid = attFileVid;
        this.orgId = orgId;
        this.qtTypeId = qtTypeId;
        this.periodCircleId = periodCircleId;
        this.periodNum = periodNum;
        this.source = source;
        this.genValue = genValue;
        this.genStartDate = genStartDate;
        this.genEndDate = genEndDate;
        this.useStartDate = useStartDate;
        this.useEndDate = useEndDate;
        this.ownValue = ownValue;
        this.ownOdValue = ownOdValue;
        this.usableValue = usableValue;
        this.canBeOdValue = canBeOdValue;
        this.changeDate = changeDate;
    }

    @Override
    public String toString() {
        return "QuotaDetail{bid=" + bid + ", attFileVid=" + attFileVid + ", orgId=" + orgId + ", qtTypeId=" + qtTypeId
                + ", periodCircleId=" + periodCircleId + ", periodNum=" + periodNum + ", source=" + source
                + ", genValue=" + genValue + ", gen=" + genStartDate + ".." + genEndDate + ", use=" + useStartDate + ".."
                + useEndDate + ", ownValue=" + ownValue + ", ownOdValue=" + ownOdValue + ", usableValue=" + usableValue
                + ", canBeOdValue=" + canBeOdValue + ", changeDate=" + changeDate + '}';
    }
}
