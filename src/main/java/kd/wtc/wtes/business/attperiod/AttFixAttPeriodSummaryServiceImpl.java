/*
 * Handles a summary batch for a fixed attendance period by logging the version at debug level and
 * returning a split model whose main and detail collections are both new and empty, so the caller
 * always gets a non-null result with nothing to save.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;

/**
 * 日汇总——固定考勤期间
 *
 */
public class AttFixAttPeriodSummaryServiceImpl implements AttPeriodSummaryService {

	private static final Log LOGGER = LogFactory.getLog(AttFixAttPeriodSummaryServiceImpl.class);

	@Override
	public AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent, String version, AttPeriodTable attTable,
			List<AttPeriodSummaryRequest> request, List<AttPeriodSpliteModel> models) {
		return saveAttTotal(callbackEvent, version, attTable, request);
	}

	private AttPeriodSpliteModel saveAttTotal(TieEngineCallbackEvent callbackEvent, String version,
			AttPeriodTable attTable, List<AttPeriodSummaryRequest> request) {
		LOGGER.debug("AttFixAttPeriodSummaryServiceImpl_beigin_version_{}", version);
		// Both collections are created on each call, so adding rows to one returned model never
		// shows up in the result of a later batch.
		return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
	}
}
