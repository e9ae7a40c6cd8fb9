/*
 * Turns the person's raw time for the chain date into time buckets, assigns them to dates under
 * the time ascription rules, then maps them to attendance items and returns the mapped buckets as
 * the step's result. Each stage feeds its list to the next. The timer is reset before each stage,
 * so every debug log reports only that stage's elapsed milliseconds. Incoming data nodes are
 * ignored and everything is rebuilt from the context.
 */
package kd.wtc.wtes.business.executor.timeaffiliation;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.rlra.util.AttendItemUtils;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.util.TimeAffiliationUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 对RawTime进行时间对处理
 */
public class TimeAffiliationMergeEvaluator implements TieEvaluatorStd {

	private static final Log LOGGER = LogFactory.getLog(TimeAffiliationMergeEvaluator.class);
	/**
	 * 以chainStep为入口参数起点
	 */
	@Override
	public TieDataResultStd doEvaluate(TieContextStd context) {
		// Passing null does no harm because the list overload never reads its node argument.
		return doEvaluate(context, null);
	}

	@Override
	public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
		LocalDate chainDate = context.getChainDate();
		long attPersonId = context.getAttPersonId();

		long startime = System.currentTimeMillis();

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的开始日期归属环节，开始点{}",
					"TimeAffiliationMergeEvaluator_3",
					"wtc-wtes-business", new Object[0]),
					context.getVersion(), chainDate, startime);
		}

		// Buckets are built from the context alone and before the rule check, so a missing rule
		// below discards this work.
		List<TimeBucket> timeBucketList = RawTimeUtils.rawTimeCal(context);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的时间对拆分后有{},耗时：{}",
					"TimeAffiliationMergeEvaluator_4","wtc-wtes-business",new Object[0]),
					context.getVersion(),chainDate, timeBucketList, System.currentTimeMillis() - startime);
		}

		startime = System.currentTimeMillis();
		AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
		TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo = attPeriodTable.getAscriptionBoByAttPersonIdAndDate(
				attPersonId, chainDate);
		// 获取chainDate对应的时间归属规则版本
		TimeAscriptionRule ascriptionRule = timeAscriptionRuleBo.getVersionByDate(chainDate);
		if (ascriptionRule == null) {
			// A missing rule is reported as a WARNING exclusion naming the person and date, so the
			// chain skips this day instead of failing.
			return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
					String.format("There is no TimeAscriptionRule exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
		}
		timeBucketList = TimeAffiliationUtils.timeAffiliationCal(context, timeBucketList, timeAscriptionRuleBo);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的日期归属处理后有{}个,耗时：{}",
					"TimeAffiliationMergeEvaluator_5", "wtc-wtes-business", new Object[0]),
					context.getVersion(),chainDate, timeBucketList.size(), System.currentTimeMillis() - startime);
		}

		startime = System.currentTimeMillis();
		// Item mapping runs last, on buckets that have already been assigned to dates.
		timeBucketList = AttendItemUtils.attendItemCal(context,timeBucketList);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的项目映射处理后有{}个,耗时：{}",
					"TimeAffiliationMergeEvaluator_6", "wtc-wtes-business", new Object[0]),
					context.getVersion(),chainDate, timeBucketList.size(), System.currentTimeMillis() - startime);
		}

		return TieDataResultStd.success(timeBucketList);
	}


}
