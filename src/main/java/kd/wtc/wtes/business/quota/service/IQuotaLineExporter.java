/*
 * Hears what a quota line does: alarms, each chain that finished or failed, and state changes.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;

public interface IQuotaLineExporter {

    void alarm(QuotaMsgLevel msgLevel, String msg);

    void errorOneChain(AttPersonRange attSubject);

    void finishOneChain(AttPersonRange attSubject);

    void stateChanged(QuotaState oldState, QuotaState newState);
}
