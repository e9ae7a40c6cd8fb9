/*
 * A message an evaluator or initializer returns with its result.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.quota.QuotaMsgLevel;

public class QuotaMessageStd {
    private final QuotaMsgLevel msgLevel;
    private final String message;

    public QuotaMessageStd(QuotaMsgLevel msgLevel, String message) {
        this.msgLevel = msgLevel;
        this.message = message;
    }

    public QuotaMsgLevel getMsgLevel() {
        return msgLevel;
    }

    public String getMessage() {
        return message;
    }
}
