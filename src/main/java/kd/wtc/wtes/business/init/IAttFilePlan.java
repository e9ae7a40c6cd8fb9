/*
 * Loads, per attendance-file entry id, the time-sequenced plan package of one plan kind.
 */
package kd.wtc.wtes.business.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtes.business.core.init.InitParam;

public interface IAttFilePlan {

    Map<Long, ?> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest);
}
