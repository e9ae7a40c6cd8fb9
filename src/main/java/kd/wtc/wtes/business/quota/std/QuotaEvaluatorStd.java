/*
 * A quota step: evaluates the context, or the given nodes of the context.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.List;

public interface QuotaEvaluatorStd {

    QuotaDataResultStd doEvaluate(QuotaContextStd context);

    QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes);
}
