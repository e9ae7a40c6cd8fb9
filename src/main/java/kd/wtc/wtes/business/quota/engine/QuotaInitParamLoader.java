/*
 * Loads the quota parameters before the lines run, as the runner does: each initializer runs
 * through a QuotaParamInitExecutor in the given order, and its data goes into the request's init
 * params under its category, so later initializers read what earlier ones loaded. Exclusion
 * messages are returned instead of data.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaInitParamResult;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;

public final class QuotaInitParamLoader {

    private QuotaInitParamLoader() {
    }

    /**
     * The request must hold a mutable init-param map; it is filled in place.
     */
    public static List<QuotaMessageStd> load(List<QuotaParamInitializer> initializers, QuotaInitParamRequest initRequest) {
        List<QuotaMessageStd> messages = new ArrayList<>(0);
        for (QuotaParamInitializer initializer : initializers) {
            Tuple<String, QuotaInitParamResult> result = new QuotaParamInitExecutor(initializer, initRequest).call();
            if (result.getValue().hasParams()) {
                initRequest.getInitParams().put(result.getKey(), result.getValue().getInitData());
            }
            if (result.getValue().hasMessage()) {
                messages.add(result.getValue().getMessage());
            }
        }
        return messages;
    }
}
