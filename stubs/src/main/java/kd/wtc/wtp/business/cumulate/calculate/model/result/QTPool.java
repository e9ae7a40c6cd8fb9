/* Stand-in for the quota module's pool of one attendance file (can't be had): the file bo id and its quota line details. */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.List;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTPool {

    private final Long attFileBoId;
    private final List<QTLineDetail> lineDetailList;

    public QTPool(Long attFileBoId, List<QTLineDetail> lineDetailList) {
        this.attFileBoId = attFileBoId;
        this.lineDetailList = lineDetailList;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }
}
