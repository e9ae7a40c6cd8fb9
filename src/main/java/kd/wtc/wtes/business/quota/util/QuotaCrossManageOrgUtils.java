/*
 * Works out how quota for one attendance-file version is treated when a calculation cycle touches
 * more than one version. It either returns a conversion factor for the version's share of the
 * cycle or copies detail lines from the previous version into the current one. crossBoConVersion
 * is the entry point; in carry-down mode it calls handleInhritDetail, which gathers the previous
 * version's lines and passes them to handleSettlementDetail and handleCrossBoCdDetail. Both append
 * copies to one list that updateAndSetLineCache keeps in the context's line scope, keyed by file
 * bid, quota type, cycle set and period index. genSettlement turns an evaluated settlement value
 * into attribute nodes and writes the result back into that same cached list.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds only static helpers; the one static field is the logger, so any state shared between calls
 * lives in the QuotaContextStd variables they read and write.
 */
public class QuotaCrossManageOrgUtils {
	private static final Log LOG = LogFactory.getLog(QuotaCrossManageOrgUtils.class);

	/**
	 * 跨档案版本生效/尾差分摊 默认处理
	 *
	 * @param context：上下文
	 * @param quotaAttItemValues：跨档案版本产生的在职/历史/余额属性
	 * @return 折算系数
	 * <p>
	 */
	public static BigDecimal crossBoConVersion(QuotaContextStd context, QTGenConfig qtGenConfig, QTCalRule qtCalRule, List<QuotaAttItemValue> quotaAttItemValues) {
		// 角标和左右区间都是前闭后闭的
		AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
		// The version's range is clamped into the cycle: with cycle days 1–31 and version days
		// 10–45, boStartDate is day 10 and boEndDate is day 31.
		Date cycStartDate = context.getCircleRestVo().getStartDate();
		Date cycEndDate = context.getCircleRestVo().getEndDate();
		Date boStartDate = attFileModel.getStartDateTime().compareTo(cycStartDate) < 0 ? cycStartDate : attFileModel.getStartDateTime();
		Date boEndDate = attFileModel.getEndDateTime().compareTo(cycEndDate) < 0 ? attFileModel.getEndDateTime() : cycEndDate;
		// 非跨任职经历的折算系数
		if (QTCrossMangOrgEnum.CROSS_NONE.type.equals(qtGenConfig.getCrossMangOrg())) {
			// With no cross handling the full cycle quota applies, so the factor is 1 and the
			// clamped dates are not used.
			return BigDecimal.ONE;
		}
		if (QTCrossMangOrgEnum.CROSS_DAY.type.equals(qtGenConfig.getCrossMangOrg())) {
			// The increments make both counts inclusive, matching the closed intervals noted
			// above. With a 31-day cycle and version days 10–31, days is 31 and boDays is 22, so
			// the factor is 22/31 = 0.709677 at scale 6, HALF_UP.
			int days = WTCDateUtils.daysBetween(cycStartDate, cycEndDate);
			days++;
			int boDays = WTCDateUtils.daysBetween(boStartDate, boEndDate);
			boDays++;
			return BigDecimal.valueOf(boDays).divide(BigDecimal.valueOf(days), 6, RoundingMode.HALF_UP);
		}
		// 跨任职经历的折算系数
		if (QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(qtGenConfig.getCrossMangOrg())) {
			// 对于第一个档案则不再进行系数折算以及处理结转
			if (context.getCircleRestVo().getPreAttFileBoId() == null) {
				// The first version in the cycle has no predecessor, so nothing is carried and no
				// proration happens.
				return BigDecimal.ONE;
			} else {
				// 如果上一个档案不是第一个档案 则需要去取上一个档案的明细结转到当前档案
				boolean allDay = handleInhritDetail(context, qtGenConfig, qtCalRule, quotaAttItemValues);
				if (!allDay) {
					int days = WTCDateUtils.daysBetween(cycStartDate, cycEndDate);
					days++;
					int boDays = WTCDateUtils.daysBetween(boStartDate, boEndDate);
					boDays++;
					// Nothing could be carried, so the version's quota is prorated by day count,
					// exactly as in the CROSS_DAY branch.
					return BigDecimal.valueOf(boDays).divide(BigDecimal.valueOf(days), 6, RoundingMode.HALF_UP);
				}
			}
		}
		// Reached when the mode matches none of the three types, or when carry-down took lines
		// over; callers receive null rather than a factor in both cases.
		return null;
	}

	/**
	 * 是否跨任职经历
	 *
	 * @param context
	 * @return
	 */
	public static boolean isCrossBo(QuotaContextStd context) {
		Long preAttFileBoId = context.getCircleRestVo().getPreAttFileBoId();
		Long nextAttFileBoId = context.getCircleRestVo().getNextAttFileBoId();
		// Null and 0 are both treated as "no neighbouring version"; the result is true if either
		// the previous or the next id is set.
		return (preAttFileBoId != null && preAttFileBoId != 0) || (nextAttFileBoId != null && nextAttFileBoId != 0);
	}


	/**
	 * 如果该明细属于跨档案，则直接再上一个任职先经历承接明细数据，并且更新内存
	 *
	 * @param context
	 * @param qtGenConfig
	 */
	private static boolean handleInhritDetail(QuotaContextStd context, QTGenConfig qtGenConfig, QTCalRule qtCalRule, List<QuotaAttItemValue> quotaAttItemValues) {
		/**
		 1. 取出上一个任职经历
		 2. 找出所有已招转的明细数据
		 3. 更新内存或者数据
		 */
		// 如果在计算最后一个档案才触发计算的时候，则取出的档案中没有最后一个档案的字段, 为此虽然都是一切全天但是，都是需要将上一个档案的属性克隆到当前档案的，至少保证最后一个档案的属性生成正常。

		AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
		// The current version is read from the context, and the previous version is the file that
		// is valid on the day before this version starts.
		AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
		// 因为结转则只取当前的规则，因此这里需要特殊处理, 需要根据当日的版本取出上一个版本
		Date boStartDate = attFileModel.getStartDateTime();
		Date preBoDate = WTCDateUtils.addDays(boStartDate, -1);
		AttFileModel preAttFile = attFileCabinet.getByAttPersonIdAndDate(context.getAttPersonId(), WTCDateUtils.toLocalDate(preBoDate));
		// The previous cycle set is checked before any pool lookup, so a missing predecessor
		// returns false without touching the pool.
		Long preCycSet = context.getCircleRestVo().getPreCycSetId();
		Long preQttype = context.getQuotaTypeId();
		// 没有上一个档案， 则不需要取承接额度
		if (preCycSet == null || preCycSet == 0) {
			return false;
		}
		Integer prePeriodNum = context.getCircleRestVo().getPreIndex();
		if (LOG.isDebugEnabled()) {
			LOG.debug("QuotaCrossManageOrgUtils restVo {}", JSON.toJSONString(context.getCircleRestVo()));
		}
		// The key is built from the previous version's bid with the previous cycle set and period
		// index. It has the same shape as the keys updateAndSetLineCache uses, so it finds lines
		// cached while that version was calculated.
		String preKey = DetailLogicKey.getIndexKey(preAttFile.getBid(), context.getQuotaTypeId(), preCycSet, prePeriodNum);
		List<QTLineDetail> curOldQtDetails = new ArrayList<>();
		// 如果存在上一个档案，那么当前循环应该有上一档案对应的本周期 只需要取一个上一日历周期的明细
		List<QTLineDetail> preBoQtLineDetails = (List<QTLineDetail>) context.getVariable(preKey, VScope.LINE);
		List<QTLineDetail> curOldCdQtDetails = new ArrayList<>();
		QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
		if (qtPoolHolder != null && WTCCollections.isEmpty(preBoQtLineDetails)) {
			preBoQtLineDetails = qtPoolHolder.getQtPoolByFileBoId(preAttFile.getBid(), prePeriodNum, preQttype);
		}
		if (qtPoolHolder != null) {
			// Lines already stored for the current version and period are split by source: earlier
			// settlement copies go to curOldQtDetails, earlier carry-down copies go to
			// curOldCdQtDetails, and all other sources are ignored. The handlers reuse these
			// objects instead of creating new ones.
			List<QTLineDetail> allQTLineDetails = qtPoolHolder.getQtPoolByFileBoId(attFileModel.getBid(), context.getCircleRestVo().getIndex(), qtGenConfig.getQtType().getId());
			for (QTLineDetail qtLineDetail : allQTLineDetails) {
				if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.BO_SETTLEMENT.getCode().equals(qtLineDetail.getSource())) {
					curOldQtDetails.add(qtLineDetail);
				} else if (qtLineDetail.getpCycleId() == qtGenConfig.getCycSet() && QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())) {
					curOldCdQtDetails.add(qtLineDetail);
				}
			}
		}
		List<QTLineDetail> boCdLineDetails = new ArrayList<>();
		// With no previous lines the method returns false, which makes crossBoConVersion prorate.
		if (WTCCollections.isEmpty(preBoQtLineDetails)) {
			return false;
		} else {
			// Every line that is not itself a carry-down goes to settlement handling.
			List<QTLineDetail> perBoList = preBoQtLineDetails.stream().filter(dt -> !QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(dt.getSource())).collect(Collectors.toList());
			// 有上一个任职，且上一个任职的明细中符合条件的数据
			handleSettlementDetail(perBoList, qtCalRule, context, attFileModel, qtGenConfig, quotaAttItemValues, curOldQtDetails);
			// boCdLineDetails collects the filtered input lists, not the copies made. The method
			// can therefore return true even when the handlers' own filters end up copying
			// nothing.
			if (!WTCCollections.isEmpty(perBoList)) {
				boCdLineDetails.addAll(perBoList);
			}
			// 处理跨任职经历的承接额度
			List<QTLineDetail> effecteOrBoCdLinDetails = preBoQtLineDetails.stream().filter(dt -> (QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(dt.getBusstatus())) && (QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(dt.getSource()))).collect(Collectors.toList());
			handleCrossBoCdDetail(effecteOrBoCdLinDetails, context, attFileModel, qtGenConfig, curOldCdQtDetails);
			if (!WTCCollections.isEmpty(effecteOrBoCdLinDetails)) {
				boCdLineDetails.addAll(effecteOrBoCdLinDetails);
			}
		}
		// True when either filtered list from the previous version was non-empty.
		return !WTCCollections.isEmpty(boCdLineDetails);
	}

	private static void handleCrossBoCdDetail(List<QTLineDetail> preBoQtLineDetails, QuotaContextStd context, AttFileModel attFileModel, QTGenConfig qtGenConfig, List<QTLineDetail> curOldCdQtDetails) {
		// boStartDate is compared below with the cycle start to decide whether any carry-down
		// lines are copied at all.
		Date boStartDate = attFileModel.getStartDateTime();
		List<QTLineDetail> curCdQtDetails = new ArrayList<>();
		Map<Long, QTLineDetail> oldCdQtLineDetailMap = new HashMap<>();
		// The cached list is fetched, and created if absent, before the early return, so the key
		// exists in the context even when nothing is copied.
		List<QTLineDetail> qtLineDetails = updateAndSetLineCache(attFileModel, qtGenConfig, context);
		if (!WTCCollections.isEmpty(curOldCdQtDetails)) {
			// Existing copies are indexed by the source line they came from; if two copies share a
			// source, the first one is kept.
			oldCdQtLineDetailMap = curOldCdQtDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		}
		// Carry-down lines are copied only when this version starts after the cycle start. Among
		// them, only lines with a non-zero carried-down value and a vest type other than business
		// area or department qualify.
		if (boStartDate.compareTo(context.getCircleRestVo().getStartDate()) != 0 && !WTCCollections.isEmpty(preBoQtLineDetails)) {
			curCdQtDetails.addAll(preBoQtLineDetails.stream().filter(dt -> BigDecimal.ZERO.compareTo(dt.getCarryDownedValue()) != 0)
				.filter(dt -> !VestTypeEnum.BUSINESS_AREA.getCode().equals(dt.getVestType()) && !VestTypeEnum.DEPART.getCode().equals(dt.getVestType()))
				.collect(Collectors.toList()));
		}
		if (WTCCollections.isEmpty(curCdQtDetails)) {
			return;
		}
		// One id is generated per qualifying line, and ids[index] is consumed in step with the
		// loop.
		long[] ids = IDService.get().genLongIds(curCdQtDetails.size());
		for (int index = 0; index < curCdQtDetails.size(); index++) {
			QTLineDetail qtLineDetail = curCdQtDetails.get(index);
			// A copy made on an earlier run for the same source bid is updated in place; otherwise
			// a new line is created. Either way the line is appended to the cached list.
			QTLineDetail newCdQtLineDetail = oldCdQtLineDetailMap.get(qtLineDetail.getBid());
			newCdQtLineDetail = (newCdQtLineDetail == null) ? new QTLineDetail() : newCdQtLineDetail;
			// An existing creation time is kept, so a reused copy keeps its original timestamp.
			Date createTime = newCdQtLineDetail.getCreateTime();
			if (createTime == null) {
				newCdQtLineDetail.setCreateTime(new Date());
			}
			// rememberOriginalId runs before setId assigns the freshly generated id.
			newCdQtLineDetail.rememberOriginalId();
			newCdQtLineDetail.clearNoGenValue();
			newCdQtLineDetail.setId(ids[index]);
			// The copy is rebound to the current version's bid, org and version id, and to the
			// current cycle set and period index.
			newCdQtLineDetail.setAttFileBoId(attFileModel.getBid());
			newCdQtLineDetail.setOrgId(attFileModel.getOrgId());
			newCdQtLineDetail.setAttFileVid(attFileModel.getId());
			newCdQtLineDetail.setQtTypeId(context.getQuotaTypeId());
			newCdQtLineDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
			newCdQtLineDetail.setPeriodNum(context.getCircleRestVo().getIndex());
			newCdQtLineDetail.setSource(QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode());
			newCdQtLineDetail.setUseEndDate(qtLineDetail.getUseEndDate());
			newCdQtLineDetail.setUseStartDate(qtLineDetail.getUseStartDate());
			newCdQtLineDetail.setGenStartDate(qtLineDetail.getGenStartDate());
			newCdQtLineDetail.setGenEndDate(qtLineDetail.getGenEndDate());
			newCdQtLineDetail.setCarryDownedValue(qtLineDetail.getCarryDownedValue());
			newCdQtLineDetail.setCarryDownedValueId(qtLineDetail.getCarryDownedValueId());
			newCdQtLineDetail.setCarryDownedStart(qtLineDetail.getCarryDownedStart());
			newCdQtLineDetail.setCarryDownedend(qtLineDetail.getCarryDownedend());
			// Settlement value becomes both generated and own value only when non-zero; a zero
			// leaves whatever clearNoGenValue left in place.
			if (BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) != 0) {
				newCdQtLineDetail.setGenValue(qtLineDetail.getSettlementValue());
				newCdQtLineDetail.setOwnValue(qtLineDetail.getSettlementValue());
			}
			if (BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeOdValue()) != 0) {
				newCdQtLineDetail.setCanBeOdValue(qtLineDetail.getCanBeOdValue());
			}
			// detailSourceId points back to the source line's bid, and this is the key the map
			// above uses to find the copy on a later run.
			newCdQtLineDetail.setDetailSourceId(qtLineDetail.getBid());
			newCdQtLineDetail.setBusstatus(QuotaAttItemStatus.EFFECT.getCode());
			qtLineDetails.add(newCdQtLineDetail);
		}
	}

	private static void handleSettlementDetail(List<QTLineDetail> preBoQtLineDetails, QTCalRule qtCalRule, QuotaContextStd context, AttFileModel attFileModel, QTGenConfig qtGenConfig, List<QuotaAttItemValue> quotaAttItemValues, List<QTLineDetail> curOldQtDetails) {
		/**
		 1.先判断上一个任职经历的规则是否和当前任职经历的额度周期是否一致，
		 2.再去该任职经历找结余的明细数据
		 */
		LocalDate endDate = context.getChainDate();
		// Previous lines whose use period ends before this date are not taken over.
		Date boStartDate = attFileModel.getStartDateTime();
		QTOverDraw qtOverConfig = null;
		// Overdraw settings are resolved at the chain date; they stay null when the rule has none,
		// which turns off the overdraw branches below.
		if (qtCalRule.getOverDraw() != null) {
			qtOverConfig = qtCalRule.getOverDraw().getVersionByDate(context.getChainDate());
		}
		List<QTGenConfigEntry> entries = qtGenConfig.getQtGenConfigEntries();
		// Without config entries nothing is copied, although handleInhritDetail still counts the
		// input lines when it returns.
		if (WTCCollections.isEmpty(entries)) {
			//如果没有明细行，则不进行结余承接
			return;
		}
		// 如果上一个档案的额度维度于当前额度生成维度有重叠的天数（因为跨周期了所以不去比较和是否存在结余额度，直接都处理），那么就要去承接上一个档案的结余额度
		// 如果上一个档案的额度维度和当前额度生成维度没有重叠的天数，且上一个档案存在结余额度，那么就自主额度。
		// 上一个档案的额度不在此处处理, 因为不确定的因素太多了
		// 按照之前维度进行控制
		AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
		// Only the first entry's result attribute item is used, resolved at the chain date, to
		// build the attribute for every copied line.
		Long attItemId = entries.get(0).getResultAttItem();
		AttItemSpec starAttItemSpec = attItemSpecData.getByBidAndDate(attItemId, endDate);
		List<QTLineDetail> curQtDetails = new ArrayList<>();
		if (!WTCCollections.isEmpty(preBoQtLineDetails)) {
			QTOverDraw finalQtOverConfig = qtOverConfig;
			// A line qualifies when its settlement is at least zero, or when it has positive
			// cdCanBeOdValue, an overdraw config exists and its settlementValueId is non-zero. It
			// must also have zero carried-down and zero past value, and a use end on or after
			// boStartDate. For example, settlement 3 with carried 0, past 0 and use end after the
			// version start is copied.
			curQtDetails.addAll(preBoQtLineDetails.stream().filter(dt -> (BigDecimal.ZERO.compareTo(dt.getSettlementValue()) <= 0) || (BigDecimal.ZERO.compareTo(dt.getCdCanBeOdValue()) < 0 && finalQtOverConfig != null && dt.getSettlementValueId() != 0)).filter(dt -> BigDecimal.ZERO.compareTo(dt.getCarryDownedValue()) == 0 && BigDecimal.ZERO.compareTo(dt.getPastValue()) == 0).filter(dt -> !dt.getUseEndDate().before(boStartDate)).collect(Collectors.toList()));
		}
		// Earlier settlement copies are indexed by source bid so that a re-run updates them
		// instead of duplicating them.
		Map<Long, QTLineDetail> oldQtLineDetailMap = new HashMap<>();
		if (!WTCCollections.isEmpty(curOldQtDetails)) {
			oldQtLineDetailMap = curOldQtDetails.stream().collect(Collectors.groupingBy(QTLineDetail::getDetailSourceId, Collectors.collectingAndThen(Collectors.toList(),
				value -> value.get(0))));
		}
		List<QTLineDetail> qtLineDetails = updateAndSetLineCache(attFileModel, qtGenConfig, context);
		if (!WTCCollections.isEmpty(curQtDetails)) {
			// Ids are generated for every candidate, including manual lines skipped below; the ids
			// of skipped lines are simply not used.
			long[] ids = IDService.get().genLongIds(curQtDetails.size());
			for (int index = 0; index < curQtDetails.size(); index++) {
				QTLineDetail qtLineDetail = curQtDetails.get(index);
				if (isZeroManueDetail(qtLineDetail)) {
					continue;
				}
				QTLineDetail newQtLineDetail = oldQtLineDetailMap.get(qtLineDetail.getBid());
				newQtLineDetail = (newQtLineDetail == null) ? new QTLineDetail() : newQtLineDetail;
				Date createTime = newQtLineDetail.getCreateTime();
				if (createTime == null) {
					newQtLineDetail.setCreateTime(new Date());
				}
				newQtLineDetail.rememberOriginalId();
				newQtLineDetail.clearNoGenValue();
				newQtLineDetail.setId(ids[index]);
				newQtLineDetail.setAttFileBoId(attFileModel.getBid());
				newQtLineDetail.setOrgId(attFileModel.getOrgId());
				newQtLineDetail.setAttFileVid(attFileModel.getId());
				newQtLineDetail.setQtTypeId(context.getQuotaTypeId());
				newQtLineDetail.setpCycleId(context.getCircleRestVo().getCycSetId());
				newQtLineDetail.setPeriodNum(context.getCircleRestVo().getIndex());
				newQtLineDetail.setSource(QuotaDetailType.BO_SETTLEMENT.getCode());
				newQtLineDetail.setUseEndDate(qtLineDetail.getUseEndDate());
				newQtLineDetail.setUseStartDate(qtLineDetail.getUseStartDate());
				newQtLineDetail.setGenStartDate(qtLineDetail.getGenStartDate());
				newQtLineDetail.setGenEndDate(qtLineDetail.getGenEndDate());
				// A line in lose-effect status carries over as zero; otherwise its settlement
				// value becomes the generated and own value. Both are set only when the settlement
				// is non-zero.
				if (BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) != 0) {
					BigDecimal value = QuotaAttItemStatus.LOSE_EFFECT.getCode()
						.equals(qtLineDetail.getBusstatus()) ? BigDecimal.ZERO : qtLineDetail.getSettlementValue();
					newQtLineDetail.setGenValue(value);
					newQtLineDetail.setOwnValue(value);
				}
				// The remaining overdraft allowance is carried as canBeOdValue only when an
				// overdraw config is in force.
				if (qtOverConfig != null && BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) != 0) {
					newQtLineDetail.setCanBeOdValue(qtLineDetail.getCdCanBeOdValue());
				}
				newQtLineDetail.setDetailSourceId(qtLineDetail.getBid());
				// 由于是全天所以在职 历史 都要处理，因为处理明细的时候以结余属性为主，因此都需要单独生成承接属性
				QuotaAttItemInstance starQuotaAttItemInstance = new QuotaAttItemInstance(newQtLineDetail.getBid(), starAttItemSpec, newQtLineDetail.getGenValue(), AttitemUnitEnum.of(starAttItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.BO_SETTLEMENT, qtGenConfig.getQtType().getId(), qtGenConfig.getCycSet(), context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate());
				starQuotaAttItemInstance.setGenEndDate(newQtLineDetail.getGenEndDate());
				starQuotaAttItemInstance.setGenStartDate(newQtLineDetail.getGenStartDate());
				starQuotaAttItemInstance.setOrgEndDay(endDate);
				starQuotaAttItemInstance.setAttFileBoId(newQtLineDetail.getAttFileBoId());
				starQuotaAttItemInstance.setAttFileVId(newQtLineDetail.getAttFileVid());
				QuotaAttItemValue starAttItemValue = QuotaAttItemValue.builder().attItemInstance(starQuotaAttItemInstance).build();
				starAttItemValue.setMatchedRule(qtCalRule);
				starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfig.getId(), "wtp_qtgenconfig"));
				starAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtGenConfig.getCycSet(), "wtbd_cycset"));
				quotaAttItemValues.add(starAttItemValue);
				// The copied line's bid is mapped to the first config entry, so later lookups by
				// detail find an entry for it.
				qtGenConfig.putQtGenCfEntryByDetail(newQtLineDetail.getBid(), entries.get(0));
				qtLineDetails.add(newQtLineDetail);
			}
		}
		// When previous lines existed but the output list is still empty, the rule and the first
		// entry are stored in line scope under "rule" and "configEntry" prefixed to the current
		// key.
		if (!WTCCollections.isEmpty(preBoQtLineDetails) && WTCCollections.isEmpty(quotaAttItemValues)) {
			String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtGenConfig.getQtType().getId(), qtGenConfig.getCycSet(), context.getCircleRestVo().getIndex());
			String rule = "rule" + qtLineKey;
			String configEntry = "configEntry" + qtLineKey;
			context.setVariable(rule, qtCalRule, VScope.LINE);
			context.setVariable(configEntry, entries.get(0), VScope.LINE);
		}
	}

	//过滤掉人工给额为0的数据
	private static boolean isZeroManueDetail(QTLineDetail qtLineDetail) {
		// Only manual-give lines can be skipped, and only when all five amounts are zero.
		if (!QuotaDetailType.MANUAL_GIVE.getCode().equals(qtLineDetail.getSource())) {
			return false;
		}
		return BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) == 0
			&& BigDecimal.ZERO.compareTo(qtLineDetail.getPastValue()) == 0
			&& BigDecimal.ZERO.compareTo(qtLineDetail.getCarryDownedValue()) == 0
			&& BigDecimal.ZERO.compareTo(qtLineDetail.getSettlementValue()) == 0
			&& BigDecimal.ZERO.compareTo(qtLineDetail.getCdCanBeOdValue()) == 0;
	}

	private static List<QTLineDetail> updateAndSetLineCache(AttFileModel attFileModel, QTGenConfig qtGenConfig, QuotaContextStd context) {
		// The key combines version bid, quota type, cycle set and period index; genSettlement and
		// handleSettlementDetail build the same shape of key.
		String qtLineKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtGenConfig.getQtType().getId(), qtGenConfig.getCycSet(), context.getCircleRestVo().getIndex());
		List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(qtLineKey, VScope.LINE);
		// The new empty list is stored before it is returned, so callers append to the instance
		// held in the context.
		if (qtLineDetails == null) {
			qtLineDetails = new ArrayList<>();
			context.setVariable(qtLineKey, qtLineDetails, VScope.LINE);
		}
		return qtLineDetails;
	}

	/**
	 * Each missing prerequisite logs a warning and returns before any node is added. Otherwise up
	 * to three nodes are appended: settlement, zero-valued available, and, when canBeOdStd carries
	 * an instance, zero-valued overdraw-available.
	 */
	public static void genSettlement(QuotaAttItemValueStd attItemValueStd, List<QuotaDataNode> quotaDataNodeList, QuotaContextStd contextStd, QuotaAttItemValueStd canBeOdStd) {
		QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
		AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
		// The key is built from the instance's own quota type, cycle and period, so it finds the
		// list the handlers above filled for the same version.
		String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), instance.getQttypeId(), instance.getPeriodcircleId(),
			instance.getPeriodNum()
		);
		List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);
		QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
		if (qtCalRule == null || qtCalRule.getCarryDown() == null
			|| qtCalRule.getGenConfig() == null) {
			LOG.warn("QTCarryOverEvaluator not found qtCalRule");
			return;
		}
		// The generation config version is checked only for presence; it is resolved at the
		// instance's org end day, like the carry-down version below.
		QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(instance.getOrgEndDay());
		if (qtGenConfig == null) {
			LOG.warn("QTCarryOverEvaluator not found qtGenConfig version");
			return;
		}
		AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC",
			AttItemSpecData.class);
		QTCarryDown carryDown = qtCalRule.getCarryDown()
			.getVersionByDate(instance.getOrgEndDay());
		if (carryDown == null) {
			LOG.warn("QTCarryOverEvaluator not found carryDown version");
			return;
		}
		long settlementId = carryDown.getSlmentAttItem();
		if (settlementId == 0) {
			LOG.warn("QTCarryOverEvaluator not found settlementId ");
			return;
		}
		// The settlement attribute spec is looked up at the chain date, not at the org end day.
		AttItemSpec slmentAttItemSpec = attItemSpecData.getByBidAndDate(settlementId,
			contextStd.getChainDate()
		);
		if (null == slmentAttItemSpec) {
			LOG.warn("QTCarryOverEvaluator not found slmentAttItemSpec");
			return;
		}
		long qtDetailId = instance.getQtDetailId();
		BigDecimal settlementResult = instance.getItemValue();
		// A negative settlement returns before any node is added or any line is written; a zero
		// settlement still proceeds.
		if (BigDecimal.ZERO.compareTo(settlementResult) > 0) {
			//结余属性小于0的不保存
			return;
		}
		// The settlement node reuses the source detail id and period fields but uses the
		// settlement spec, with vest type SETTLEMENT.
		QuotaAttItemInstance settlementInstance = new QuotaAttItemInstance(qtDetailId,
			slmentAttItemSpec, settlementResult, AttitemUnitEnum.of(slmentAttItemSpec.getUnit()),
			QuotaAttItemType.QUIT_SETTLEMENT, instance.getSource(),
			instance.getQttypeId(), instance.getPeriodcircleId(),
			instance.getPeriodNum(), instance.getPeriodAttribtion()
		);
		settlementInstance.setGenStartDate(instance.getGenStartDate());
		settlementInstance.setGenEndDate(instance.getGenEndDate());
		settlementInstance.setUseStartDate(instance.getUseStartDate());
		settlementInstance.setUseEndDate(instance.getUseEndDate());
		settlementInstance.setOrgEndDay(instance.getOrgEndDay());
		settlementInstance.setVestType(VestTypeEnum.SETTLEMENT.getCode());
		settlementInstance.setAttFileVId(instance.getAttFileVId());
		settlementInstance.setAttFileBoId(instance.getAttFileBoId());
		QuotaAttItemValue settlementAttItemValue = QuotaAttItemValue.builder()
			.attItemInstance(
				settlementInstance).matchedRule(
				attItemValueStd.getMatchedRule())
			.evaluationRule(
				EvaluationRuleModel.of(
					carryDown.getId(),
					"wtp_qtcarrydown"
				)).build();
		quotaDataNodeList.add(settlementAttItemValue);
		// Boss上可能没有配置可用属性，但是下面规则中配置了可用属性
		// 按人员算时，快捷生成会判断当前人员上一个周期结余属性+其它属性生成的某个属性结果（是否大于0），
		// 因此，若这里不生成可用属性的话，或许会导致对应规则中生成的属性在第一个周期没有生成应该都生成的属性
		QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId,
			instance.getAttItemSpec(), BigDecimal.ZERO, AttitemUnitEnum.of(instance.getAttItemSpec().getUnit()), QuotaAttItemType.AVAILABLE, instance.getSource(),
			instance.getQttypeId(), instance.getPeriodcircleId(),
			instance.getPeriodNum(), instance.getPeriodAttribtion()
		);
		stdInstance.setGenStartDate(instance.getGenStartDate());
		stdInstance.setGenEndDate(instance.getGenEndDate());
		stdInstance.setUseStartDate(instance.getUseStartDate());
		stdInstance.setUseEndDate(instance.getUseEndDate());
		stdInstance.setOrgEndDay(instance.getOrgEndDay());
		stdInstance.setAttFileVId(instance.getAttFileVId());
		stdInstance.setAttFileBoId(instance.getAttFileBoId());
		QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
			.attItemInstance(stdInstance)
			.matchedRule(attItemValueStd.getMatchedRule())
			.parentDataNodes(Collections.singletonList(attItemValueStd))
			.evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
		quotaDataNodeList.add(quotaSdtAttItemValue);
		// The overdraw-available node copies dates and file ids from canBeOdStd's instance, with
		// the value forced to zero and canBeOdStd as its parent.
		if (canBeOdStd != null && canBeOdStd.getAttItemInstance() != null) {
			// 生成额度属性可用额度超支属性
			QuotaAttItemInstance canBeOdInstance = canBeOdStd.getAttItemInstance();
			QuotaAttItemInstance canBeOdstdInstance = new QuotaAttItemInstance(canBeOdInstance.getQtDetailId(), canBeOdInstance.getAttItemSpec(), BigDecimal.ZERO, AttitemUnitEnum.of(canBeOdInstance.getAttItemSpec().getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE, canBeOdInstance.getSource(),
				canBeOdInstance.getQttypeId(), canBeOdInstance.getPeriodcircleId(),
				canBeOdInstance.getPeriodNum(), canBeOdInstance.getPeriodAttribtion()
			);
			canBeOdstdInstance.setGenStartDate(canBeOdInstance.getGenStartDate());
			canBeOdstdInstance.setGenEndDate(canBeOdInstance.getGenEndDate());
			canBeOdstdInstance.setUseStartDate(canBeOdInstance.getUseStartDate());
			canBeOdstdInstance.setUseEndDate(canBeOdInstance.getUseEndDate());
			canBeOdstdInstance.setAttFileBoId(canBeOdInstance.getAttFileBoId());
			canBeOdstdInstance.setAttFileVId(canBeOdInstance.getAttFileVId());
			QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder()
				.attItemInstance(canBeOdstdInstance)
				.matchedRule(canBeOdStd.getMatchedRule())
				.parentDataNodes(Collections.singletonList(canBeOdStd))
				.evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown")).build();
			quotaDataNodeList.add(canBeOdSdtAttItemValue);
		}
		// The matching cached line receives the settlement value, its usable value becomes zero,
		// and canBeOdValue moves into cdCanBeOdValue before being zeroed. Settlement and cdCanBeOd
		// values are the fields handleSettlementDetail filters on when the next version takes
		// these lines over.
		if (!CollectionUtils.isEmpty(qtDetails)) {
			qtDetails.forEach(qtLineDetail -> {
				if (qtLineDetail.getBid() == qtDetailId) {
					if (settlementInstance != null) {
						qtLineDetail.setSettlementValue(settlementInstance.getItemValue());
					}
					qtLineDetail.setUsableValue(BigDecimal.ZERO);
					// 清零超支可用余额
					qtLineDetail.setCdCanBeOdValue(qtLineDetail.getCanBeOdValue());
					qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
				}
			});
		}
	}

}
