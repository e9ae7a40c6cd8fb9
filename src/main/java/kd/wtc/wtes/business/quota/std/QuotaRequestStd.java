/*
 * Quota request as the shared initializers see it; the plan id is the request's tie plan.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.service.QuotaRequest;

public interface QuotaRequestStd extends QuotaRequest {

    default long getPlanId() {
        return getTiePlanId();
    }
}
