/*
 * Computes quota deductions for one attendance file, quota type and cycle period, then turns the
 * results into item values. doEvaluate picks a calculation rule, either from the first data node
 * or, when there are no nodes, from a line-scope variable. evaluate reconciles bill applications
 * against the cached line details through QTBillOuterService. dealItemValue then maps each
 * returned detail onto its available leaf node and emits available, used, invalid and frozen
 * copies. The context must supply a period cycle and the init params read here ("ATT_FILE",
 * "ATT_ITEM_SPEC", "QT_BILL_CAL", "QT_ATT_RECORD_DETAIL", "QT_RUN_TIME_CACHE").
 */
package kd.wtc.wtes.business.quota.executor.deduction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaBillCalInfo;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDurationDeductionEvaluator implements QuotaEvaluatorStd {

	private static final Log LOG = LogFactory.getLog(QTDurationDeductionEvaluator.class);

	/**
	 * Delegates to the two-argument form with every data node held by the context.
	 */
	@Override
	public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
		return doEvaluate(context, context.getAllDataNodes());
	}

	@Override
	public QuotaDataResultStd doEvaluate(QuotaContextStd context,
			List<QuotaDataNodeStd> dataNodes) {
		CircleRestVo  circleRestVo     = context.getCircleRestVo();
		// Without a period cycle no index key can be built, so the evaluation stops with a
		// business exception instead of returning a result.
		if (circleRestVo == null){
			throw new KDBizException(ResManager.loadKDString("没有期间循环。",
					"QTDurationDeductionEvaluator_3", "wtc-wtes-business", new Object[0]));
		}
		QTCalRule matchedRule;
		boolean isDyNoDetails = false;
		// With no data nodes, the rule is looked up under "rule" plus the index key built from the
		// file bid, quota type id, cycle set id and period index. Finding one sets isDyNoDetails,
		// which makes evaluate continue even when no line details are cached.
		if (CollectionUtils.isEmpty(dataNodes)) {
			LOG.debug("QTDurationDeductionEvaluator not found dataNodes");
			int                 periodNum = circleRestVo.getIndex();
			long                cycSet = circleRestVo.getCycSetId();
			Long qtTypeId     = context.getQuotaTypeId();
			LocalDate           chainDate = context.getChainDate();
			AttFileCabinet      attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
			AttFileModel        attFileModel = QuotaContextUtil.getAttFileModle(context);
			String detailKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtTypeId, cycSet, periodNum);
			String rule ="rule"+detailKey;
			matchedRule = (QTCalRule) context.getVariable(rule,VScope.LINE);
			if (matchedRule != null) {
				isDyNoDetails = true;
			}
		} else {
			// Only the first node's rule is taken here; dealItemValue may still override it per
			// node.
			matchedRule = (QTCalRule) dataNodes.get(0).getMatchedRule();
		}

		// Having no rule is reported as an INFO-level exclusion, not as an error.
		if (matchedRule==null){
			return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
					ResManager.loadKDString("没有规则。",
							"QTDurationDeductionEvaluator_1", "wtc-wtes-business", new Object[0])));
		}
		// evaluate runs even when dataNodes is empty, so bill deductions are applied in the
		// no-detail case, but item values are built only when both details and nodes exist.
		List<QTLineDetail> applyRes = evaluate(context, matchedRule, isDyNoDetails);
		List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
		if (!WTCCollections.isEmpty(applyRes) && !WTCCollections.isEmpty(dataNodes)) {
			List<QuotaAttItemValueStd> allAttStd =
					dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
			resItemValue.addAll(dealItemValue(context,allAttStd,matchedRule,applyRes));
			return QuotaDataResultStd.success(resItemValue);
		}else{
			// Missing details or nodes still yield success, just with an empty value list.
			LOG.warn("QTDurationDeductionEvaluator_没有要处理的明细");
			return QuotaDataResultStd.success(resItemValue);
		}
	}
	/**
	 * Builds result item values from the deduction details; the period end date is used for every
	 * item spec lookup.
	 */
	private List<QuotaAttItemValue> dealItemValue(QuotaContextStd context,
			List<QuotaAttItemValueStd> allAttStd,QTCalRule matchedRule,List<QTLineDetail> applyRes){
		AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
		CircleRestVo circleRestVo= context.getCircleRestVo();
		LocalDate date = WTCDateUtils.toLocalDate(circleRestVo.getEndDate());
		List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
		// Only leaf nodes of type AVAILABLE can act as the source for copies.
		List<QuotaAttItemValueStd> availableStd= allAttStd.stream().filter(dataNode ->
				dataNode .isLeaf() && QuotaAttItemType.AVAILABLE == dataNode.getAttItemInstance().getQuotaAttItemType()
		).collect(Collectors.toList());
		for(QTLineDetail applyRe:applyRes){
			// Matches nodes by detail id; get(0) below requires at least one match, otherwise an
			// IndexOutOfBoundsException is thrown.
			List<QuotaAttItemValueStd> availableParentNode=availableStd.stream().filter(std->applyRe.getBid() == std.getAttItemInstance().getQtDetailId().longValue() ).collect(Collectors.toList());
			QuotaAttItemValueStd attItemValue = availableParentNode.get(0);
			// The parameter itself is reassigned, so a node-level rule stays in effect for later
			// details whose node carries no rule.
			matchedRule = attItemValue.getMatchedRule()!=null ? (QTCalRule) attItemValue.getMatchedRule():matchedRule;
			// An available item is emitted when any of frozen, used or invalid is non-zero. For
			// example, used 2, frozen 0 and invalid 0 gives an available item holding the usable
			// value plus a used item of 2.
			if(!(isZero(applyRe.getFreezeValue()) && isZero(applyRe.getUsedValue()) && isZero(applyRe.getInvalidValue()))){
				QuotaAttItemValue quotaAttItemValue = availableParentNode.get(0).unwrapAndCopy();
				QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
				// The generation config version is chosen by the instance's org end day. Its entry
				// for this detail id supplies the usable attendance item whose spec and unit are
				// applied.
				QTGenConfig genConfig = matchedRule.getGenConfig()
						.getVersionByDate(quotaAttItemValue.getAttItemInstance().getOrgEndDay());
				QTGenConfigEntry configEntry = genConfig.getQtGenCfEntryByDetail(applyRe.getBid());
				long usableAttItem = configEntry.getUsableAttItem();
				AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(usableAttItem, date);
				attItemInstance.setItemValue(applyRe.getUsableValue());
				attItemInstance.setAttItemSpec(itemSpec);
				attItemInstance.setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
				attItemInstance.setQuotaAttItemType(QuotaAttItemType.AVAILABLE);
				// Only the available copy gets its source nodes set as parents; the used, invalid
				// and frozen copies below do not.
				quotaAttItemValue.setParentDataNodes(availableParentNode.stream().map(QuotaDataNodeStd.class::cast).collect(Collectors.toList()));
				resItemValue.add(quotaAttItemValue);
			}
			// The used copy takes its item spec from the use config's useDuration item.
			if(!isZero(applyRe.getUsedValue())){
				QuotaAttItemValue useItemValue = availableParentNode.get(0).unwrapAndCopy();
				QuotaAttItemInstance attItemInstance = useItemValue.getAttItemInstance();
				QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
				long useDuration = useConfig.getUseDuration();
				AttItemSpec useItemSpec = attItemSpecData.getByBidAndDate(useDuration, date);
				attItemInstance.setItemValue(applyRe.getUsedValue());
				attItemInstance.setAttItemSpec(useItemSpec);
				attItemInstance.setUntil(AttitemUnitEnum.of(useItemSpec.getUnit()));
				attItemInstance.setQuotaAttItemType(QuotaAttItemType.USING);
				useItemValue.setAttItemInstance(attItemInstance);
				resItemValue.add(useItemValue);
			}
			// The invalid copy also resolves its spec through useDuration, the same item as the
			// used copy, but is typed INVALID_VALUE_ITEM.
			if(!isZero(applyRe.getInvalidValue())){
				QuotaAttItemValue invalidItemValue = availableParentNode.get(0).unwrapAndCopy();
				QuotaAttItemInstance attItemInstance = invalidItemValue.getAttItemInstance();
				QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
				long invalidItemId = useConfig.getUseDuration();
				AttItemSpec useItemSpec = attItemSpecData.getByBidAndDate(invalidItemId, date);
				attItemInstance.setItemValue(applyRe.getInvalidValue());
				attItemInstance.setAttItemSpec(useItemSpec);
				attItemInstance.setUntil(AttitemUnitEnum.of(useItemSpec.getUnit()));
				attItemInstance.setQuotaAttItemType(QuotaAttItemType.INVALID_VALUE_ITEM);
				invalidItemValue.setAttItemInstance(attItemInstance);
				resItemValue.add(invalidItemValue);
			}
			// The frozen copy takes its spec from the use config's freeze item.
			if(!isZero(applyRe.getFreezeValue())){
				QuotaAttItemValue freezeItemValue = availableParentNode.get(0).unwrapAndCopy();
				QuotaAttItemInstance attItemInstance = freezeItemValue.getAttItemInstance();
				QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
				long freeze = useConfig.getFreeze();
				AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(freeze, date);
				attItemInstance.setItemValue(applyRe.getFreezeValue());
				attItemInstance.setAttItemSpec(itemSpec);
				attItemInstance.setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
				attItemInstance.setQuotaAttItemType(QuotaAttItemType.FREEZE);
				freezeItemValue.setAttItemInstance(attItemInstance);
				resItemValue.add(freezeItemValue);
			}
		}
		return resItemValue;

	}

	/**
	 * Runs the bill deduction for this period and returns the line details. The quota type and
	 * cycle set come from the generation config version valid on the chain date.
	 */
	private List<QTLineDetail> evaluate(QuotaContextStd context, QTCalRule qtCalRule, boolean isDyNoDetails) {
		TimeSeqAvailableBo<QTGenConfig> genConfigSeqBo = qtCalRule.getGenConfig();
		CircleRestVo                    circleRestVo   = context.getCircleRestVo();
		LocalDate                       chainDate      = context.getChainDate();
		QTGenConfig                     genConfigVersion = genConfigSeqBo.getVersionByDate(chainDate);
		QTType                          qtType         = genConfigVersion.getQtType();
		long                            cycSetId       = genConfigVersion.getCycSet();

		QuotaRunTimeCache      quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
		AttFileCabinet         attFileCabinet    = (AttFileCabinet) context.getInitParam("ATT_FILE");
		AttFileModel           attFileModel      = QuotaContextUtil.getAttFileModle(context);
		long                   attFileBoId       = attFileModel.getBid();
		AttRecordDetailHolder  attRecordDetailHolder = (AttRecordDetailHolder) context.getInitParam("QT_ATT_RECORD_DETAIL");
		// A null period index is treated as 0 for both the key and the bill lookup.
		Integer index = circleRestVo.getIndex();
		long cycSetIndex = 0L;
		if (index !=null){
			cycSetIndex = index;
		}
		List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(DetailLogicKey.getIndexKey(attFileBoId, qtType.getId(), cycSetId, cycSetIndex), VScope.LINE);
		// With nothing cached and no dynamically found rule, there is nothing to deduct, so no
		// bill handling happens.
		if (WTCCollections.isEmpty(qtLineDetails) && !isDyNoDetails) {
			LOG.info("QTDurationDeductionEvaluator_qtLineDetails is emp");
			return Collections.emptyList();
		}

		// Bill deals already recorded for this file, quota type, cycle set and period.
		List<QTBillDeal> billInfoOptional = attRecordDetailHolder.getBillInfo(attFileBoId, qtType.getId(), cycSetId, cycSetIndex);
		QuotaBillCalInfo quotaBillCalInfo = (QuotaBillCalInfo)context.getInitParam("QT_BILL_CAL");
		List<BillApply> calcResult = quotaBillCalInfo.billCalListByAttFileBoId(attFileBoId);
		Set<Long>       calResIds  = calcResult.stream().map(BillApply::getId).collect(Collectors.toSet());
		// frozenBill是计算环节检测出已删除的单
		// notExistBillId是BillDeal中存在而根本没被查询出来的单，不一定是已删除的单

		List<BillApply> frozenBill = billInfoOptional.stream().filter(qtBill -> !calResIds.contains(qtBill.getBillId())).filter(QTBillDeal::isFrozen).map(qtBillDeal -> {
				// For frozen deals whose bill is missing from the calculation result, the bill is
				// rebuilt from the holder. Its recorded apply time is restored and each entry gets
				// the deduction rule id from its matching entry deal. Bills the holder cannot
				// supply return null and are dropped by the nonNull filter.
				Date applyTime = qtBillDeal.getApplyTime();
				BillApply applyBill = attRecordDetailHolder.getBillApplyById(qtBillDeal.getBillId());
				if (applyBill != null) {
					if (applyTime != null) {
						applyBill.setApplyTime(applyTime);
					}
					// Collectors.toMap throws IllegalStateException if two entry deals share a
					// bill entry id.
					Map<Long, QTBillEntryDeal> entryDealMap = qtBillDeal.getEntryDealList()
							.stream().collect(Collectors.toMap(QTBillEntryDeal::getBillEntryId, Function.identity()));

					for (BillApplyEntry entry : applyBill.getEntryEntities()) {
						QTBillEntryDeal qtBillEntryDeal = entryDealMap.get(entry.getEntryId());
						if (null != qtBillEntryDeal) {
							entry.setDeductionRuleId(qtBillEntryDeal.getDeductRuleId());
						}
					}
				}
				return applyBill;
		}).filter(Objects::nonNull).collect(Collectors.toList());
		QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);

		// In the no-detail case the service still receives a non-null list.
		qtLineDetails = qtLineDetails ==null ? Collections.emptyList():qtLineDetails;
		Set<DetailLogicKey> needDelDetailLK = Sets.newHashSetWithExpectedSize(1);
		// The dynamic case asks the service to delete the detail stored under this key; index is
		// defaulted to 0 again because the earlier default only set cycSetIndex.
		if (isDyNoDetails) {
			index= index == null ? 0:index;
			DetailLogicKey detailLogicKey = new DetailLogicKey(attFileBoId, qtType.getId(), cycSetId, index);
			needDelDetailLK.add(detailLogicKey);
		}
		// 抵扣变更(换单时单子获取不到)的情况,calcResult中也没有,这时业务单对应billDeal中的记录也要删除
		Set<Long> alteredSuccessBillId = calcResult .stream().map(BillApply::getParentId).collect(Collectors.toSet());
		// A frozen bill whose id is the parent id of a calculated bill has been replaced, so it is
		// no longer handled as frozen.
		frozenBill.removeIf(ele-> alteredSuccessBillId.contains( ele.getId()));
		//换单时信息查不到,要在明细上打标记和删除model
		Set<Long> existBillId = new HashSet<>(calResIds);
		// Known bills are the calculated ones plus the frozen ones still left. Any deal outside
		// that set goes to the service as not existing: with deals for bills 1, 2 and 3, bill 1
		// calculated and bill 2 rebuilt as frozen, only the deal for bill 3 remains.
		existBillId.addAll(frozenBill.stream().map(BillApply::getId).collect(Collectors.toSet()));
		Set<QTBillDeal> notExistBillId = billInfoOptional.stream().filter(billDeal -> !existBillId.contains(billDeal.getBillId())).collect(Collectors.toSet());
		if (!notExistBillId.isEmpty()) {
			// These warnings dump the inputs when deals exist whose bills could be found neither
			// in the calculation result nor among the frozen bills.
			LOG.warn("handleReqSemiAtom before: lack deduct info.detected some bill has billDeal, but can't obtain billInfo from BillCal or BillQuery. those bill Id is:{}", notExistBillId.stream().map(QTBillDeal::getBillId).collect(Collectors.toList()));
			LOG.warn("handleReqSemiAtom before: lack deduct info. billInfoOptional;{}", billInfoOptional);
			LOG.warn("handleReqSemiAtom before: lack deduct info. calcResult;{}", calcResult);
			LOG.warn("handleReqSemiAtom before: lack deduct info. frozenBill;{}", frozenBill);
		}
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("before handleReqSemiAtom. useBill:{}", calcResult.stream().map(BillApply::getBillNo).collect(Collectors.toList()));
			}

			// handleReqSemiAtom runs first, then amend applies the file's detail-key map to the
			// same runtime, so the two calls keep this order.
			QTBillOuterService.handleReqSemiAtom(calcResult, frozenBill, notExistBillId, qtLineDetails, needDelDetailLK, qtRuntime);
			QTBillOuterService.amend(qtRuntime,attRecordDetailHolder.getDetailLogicKeyListMap(attFileBoId));
		} catch (KDBizException exp) {
			// A missing error code becomes an empty string so the comparison cannot throw.
			String errCode = exp.getErrorCode() == null ? "" : exp.getErrorCode().getCode();
			if ("bill_deduct_fail".equals(errCode)) {
				// A deduction failure is rethrown as WtesBizException with the same message; any
				// other business exception propagates unchanged.
				throw new WtesBizException(exp.getMessage());
			}
			throw exp;
		}
		// Returns the same list instance that was passed to handleReqSemiAtom.
		return qtLineDetails;
	}

	/**
	 * 判断值是否为空(0)
	 * @param data 需要判断的数据
	 * @return 判断是否为空
	 */
	public boolean isZero(BigDecimal data){
		// compareTo ignores scale, so 0.00 counts as zero, which BigDecimal.equals would reject;
		// null is also treated as zero.
		return null == data || BigDecimal.ZERO.compareTo(data) == 0;
	}

}
