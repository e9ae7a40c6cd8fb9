/*
 * Finishes a time-attendance calculation run by summarising each person's attendance periods,
 * saving the results and then clearing the summaries of people whose calculation failed. Requests
 * are built per person from the engine's subjects and the "ATT_PERIOD" table and split by the
 * summary scheme that applies at each period's end date. Requests are then merged across people,
 * run through the steps of the scheme's "PHASE_PRRIOD_SUM" phase and onward, and saved as main,
 * detail, history and trim records. A person-to-date map is shared across the run: failed people
 * start with a null date, dealResult raises it to the latest period end it saved for them, and
 * clearSummaryItem deletes their records from that date on. Because of this, initDeathNameList
 * must run before invokeSummary, and clearSummaryItem after it.
 */
package kd.wtc.wtes.business.attperiod;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttPeriodEntity;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 类描述：考勤期间汇总统计计算完成回调
 *
 */
public class AttPeriodSummaryCallback implements ICalFinishAfterProcessService {

	private static final Log LOGGER = LogFactory.getLog(AttPeriodSummaryCallback.class);

	/**
	 * Helper for the main period-summary entity: it is saved in savePeriodTotal, and queried and
	 * deleted by id in clearSummaryItem.
	 */
	private static HRBaseServiceHelper attPeriodSummaryService = WtesHRBaseTimeWatchUtil.create(
			AttPeriodSummaryCallback.class.getName() + "." + "wtctd_atttotalbase", "wtctd_atttotalbase");

	/**
	 * Helper for the summary detail rows, which point at their main record through "attmain"; they
	 * are deleted together with their main rows.
	 */
	private static HRBaseServiceHelper attPeriodDetailSummaryService = WtesHRBaseTimeWatchUtil.create(
			AttPeriodSummaryCallback.class.getName() + "." + "wtdtd_attrecorddetail", "wtctd_atttotaldetail");

	/**
	 * The two history helpers are written only when the system parameter read by isSaveSumHis is
	 * set.
	 */
	private static HRBaseServiceHelper attPeriodSummaryHisService = WtesHRBaseTimeWatchUtil.create(
			AttPeriodSummaryCallback.class.getName() + "." + "wtdtd_attrecordbasehis", "wtctd_atttotalbasehis");

	private static HRBaseServiceHelper attPeriodDetailHisSummaryService = WtesHRBaseTimeWatchUtil.create(
			AttPeriodSummaryCallback.class.getName() + "." + "wtctd_atttotaldetailhis", "wtctd_atttotaldetailhis");

	/**
	 * Helper for period adjustment (trim) records: saved from trim results and deleted for failed
	 * people in clearSummaryItem.
	 */
	private static HRBaseServiceHelper periodMoveDetailService = WtesHRBaseTimeWatchUtil.create(
			AttPeriodSummaryCallback.class.getName() + "." + "wtte_periodmovedetail", "wtte_periodmovedetail");


	/**
	 * Metadata used by setData to create each new adjustment record.
	 */
	public static MainEntityType adjustRecord = MetadataServiceHelper.getDataEntityType("wtte_periodmovedetail");

	@Override
	public void completedCallback(TieEngineCallbackEvent callbackEvent) {
		String version = callbackEvent.getRequest().getVersion();
		LOGGER.debug("AttPeriodSummaryCallback_begin_version_{}", version);
		// The period table is taken from the engine's init params and cast, so that entry must
		// hold an AttPeriodTable.
		AttPeriodTable attPeriodTable = (AttPeriodTable) callbackEvent.getEngine().getInitParams()
				.get("ATT_PERIOD");
		// Starts empty; genSummaryRequests adds each subject that ends up with a request, so it
		// lines up with the request list.
		List<AttSubject> realAttSubject = Lists
				.newArrayListWithExpectedSize(callbackEvent.getEngine().getAttSubjects().size());
		List<AttPeriodSummaryRequest> attPeriodSummaryRequestList = genSummaryRequests(callbackEvent, realAttSubject);

		//2.获取计算出错误的汇总结果列表
		Map<Long, Date> deathNameList = initDeathNameList(callbackEvent);
		// Besides saving, this call updates deathNameList with saved period end dates, which is
		// why clearing has to come after it.
		invokeSummary(new SummaryPara(attPeriodSummaryRequestList, version, realAttSubject),
				attPeriodTable, deathNameList, callbackEvent);
		clearSummaryItem(deathNameList, callbackEvent);
	}

	/**
	 * @param callbackEvent
	 * @description 初始化有过人名批次的异常的最小日期
	 * @return
	 */
	protected Map<Long, Date> initDeathNameList(TieEngineCallbackEvent callbackEvent) {
		// Failed people are found from the exporter's task detail results by FAIL state; a person
		// listed more than once collapses into one key.
		ITieExporter exporter = callbackEvent.getEngine().getExporter();
		List<WTCCalTaskDetailEntity> errorBoList = exporter.getResult().stream().filter(
				entity -> entity.getTaskDetailState() == WTCTaskDetailStatus.FAIL).collect(Collectors.toList());
		Map<Long, Date> deathNameList = new HashMap<>(errorBoList.size());
		for (WTCCalTaskDetailEntity errorBo : errorBoList) {
			// A null date means nothing has been saved for this person yet; clearSummaryItem then
			// falls back to the subject's start date.
			deathNameList.put(errorBo.getAttPersonId(), null);
		}
		LOGGER.debug("AttPeriodSummaryCallback find DeathNameList size={}, detail={}", deathNameList.size(),
				deathNameList);
		return deathNameList;
	}

	/**
	 * @description 根据deathNameList开始清理该人的结果
	 * @param deathNameList
	 * @param callbackEvent
	 */
	protected void clearSummaryItem(Map<Long, Date> deathNameList, TieEngineCallbackEvent callbackEvent) {
		List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
		LOGGER.debug("before clear SummaryItem: attSubjects.size={}, deathNameList.size()={}", attSubjects.size()
				, deathNameList.size());
		// If several subjects share a person id, the last one's start date wins.
		Map<Long, Date> person2BeginDateMap = new HashMap<>(16);
		for (AttSubject attSubject : attSubjects) {
			long attPersonId = attSubject.getAttPersonId();
			LocalDate beginTieDate = attSubject.getStartDate();
			Date subjectStartDate = WTCDateUtils.toDate(beginTieDate);
			if (subjectStartDate == null) {
				LOGGER.debug("before clear SummaryItem: find subject[{}] not exist startDate", attSubject);
			}
			// A null start date is still stored; the person is skipped later if no other date
			// exists.
			person2BeginDateMap.put(attPersonId, subjectStartDate);
		}

		//deathNameList, 同一个最小日期的人员, 放在同一个集合里
		Map<Date, List<Long>> reserveMap = new HashMap<>(deathNameList.size());
		for (Map.Entry<Long, Date> entry : deathNameList.entrySet()) {
			Long attPersonId = entry.getKey();
			Date lastOperateDate = entry.getValue();
			if (lastOperateDate == null) {
				lastOperateDate = person2BeginDateMap.get(attPersonId);
				LOGGER.debug("before clear SummaryItem: find subject[{}] not exist lastOperateDate, now use "
						+ "subjectStartDate" + "[{}] replace it.", attPersonId, lastOperateDate);
			}
			// A person with neither a saved end date nor a subject start date keeps all existing
			// records.
			if (lastOperateDate == null) {
				continue;
			}
			List<Long> sameDatePersonIdList = reserveMap.computeIfAbsent(lastOperateDate,
					key -> new ArrayList<>(16));
			sameDatePersonIdList.add(attPersonId);
		}

		if (reserveMap.isEmpty()) {
			LOGGER.debug("before clear SummaryItem: not exist any person need clear SummaryItem");
			return;
		}

		// Both filters start as null and are grown with OR by setDeleteCondition. For example,
		// persons 1 and 2 at date D1 and person 3 at D2 give (perperiodbegindate >= D1 and
		// personid in [1,2]) or (perperiodbegindate >= D2 and personid = 3).
		QFilter deleteCondition = null;
		QFilter deleteAdjust = null;
		for (Map.Entry<Date, List<Long>> entry : reserveMap.entrySet()) {
			Date lastOperateDate = entry.getKey();
			List<Long> personIdList = entry.getValue();
			//删除该人在的期间结果
			deleteCondition = setDeleteCondition(personIdList, deleteCondition, lastOperateDate, "personid",
					"perperiodbegindate", null);
			List<Long> attFileBoIds = getAttFileBoidByPersonId(attSubjects, personIdList);
			// Adjustment records are matched by attendance file ids rather than person ids, and
			// also require the revision's data status "1".
			deleteAdjust = setDeleteCondition(attFileBoIds, deleteAdjust, lastOperateDate, "attfilebase",
					"attperiodid.begindate", "revisionhisid.datastatus");
		}
		if (deleteCondition != null) {
			// The ids are queried first so that detail rows can be deleted by their "attmain"
			// reference to the same main rows.
			DynamicObject[] dynArr = attPeriodSummaryService.query("id", deleteCondition.toArray());
			Object[] pkValue = Arrays.stream(dynArr).map(DataEntityBase::getPkValue).toArray();
			if (pkValue.length != 0) {
				attPeriodSummaryService.delete(pkValue);
				attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", pkValue)});
				LOGGER.debug("clear SummaryItem success, delete range:{}", Arrays.asList(pkValue));
			}
		}

		if (deleteAdjust != null) {
			periodMoveDetailService.deleteByFilter(new QFilter[]{deleteAdjust});
		}

	}

	/**
	 * @description 根据人员id获取人员档案bo
	 * @param attSubjects
	 * @param personIdList
	 * @return
	 */
	private List<Long> getAttFileBoidByPersonId(List<AttSubject> attSubjects, List<Long> personIdList) {
		// Collects the file ids of every subject whose person id is in the list; if several
		// subjects share a person, all their file ids are added.
		List<Long> attFileBoIds = Lists.newArrayListWithExpectedSize(16);
		for (AttSubject attSubject : attSubjects) {
			if (personIdList.contains(attSubject.getAttPersonId())) {
				List<Long> addBoIdList = attSubject.getAttFileBos().stream()
						.map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
				attFileBoIds.addAll(addBoIdList);
			}
		}
		return attFileBoIds;
	}

	/**
	 * @description 设置删除的条件
	 * @param personIdList
	 * @param deleteCondition
	 * @param lastOperateDate
	 * @param personKey
	 * @param perperiodBegindate
	 * @param dataStatusKey
	 * @return deleteCondition 返回删除设置的条件
	 */
	protected QFilter setDeleteCondition(List<Long> personIdList, QFilter deleteCondition, Date lastOperateDate,
			String personKey, String perperiodBegindate, String dataStatusKey) {
		// Matches records whose begin date is on or after the date. A one-element list uses "="
		// and any other size, including empty, uses "in".
		QFilter condition = new QFilter(perperiodBegindate, ">=", lastOperateDate);
		if (personIdList.size() == 1) {
			condition.and(personKey, "=", personIdList.get(0));
		} else {
			condition.and(personKey, "in", personIdList);
		}
		if(!HRStringUtils.isEmpty(dataStatusKey)){
			condition.and(dataStatusKey, "=", "1");
		}
		// When a filter already exists, the new branch is OR-ed into that same object and it is
		// returned, so callers must keep using the returned value.
		if (deleteCondition != null) {
			deleteCondition.or(condition);
			return deleteCondition;
		}
		return condition;
	}

	protected List<AttPeriodSummaryRequest> genSummaryRequests(TieEngineCallbackEvent callbackEvent,
			List<AttSubject> realAttSubject) {
		AttPeriodTable attPeriodTable = (AttPeriodTable) callbackEvent.getEngine().getInitParams()
				.get("ATT_PERIOD");
		List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
		// Duplicate person ids keep the later subject, while the id list below keeps each person
		// once, in order of first appearance.
		Map<Long, AttSubject> attSubjectMap = attSubjects.stream().collect(Collectors
				.toMap(AttSubject::getAttPersonId, Function.identity(), (key1, key2) -> key2));
		List<Long> involvedAttPersonIds = attSubjects.stream()
				.map(AttSubject::getAttPersonId).distinct().collect(Collectors.toList());
		AccountPlanData accountPlanData = (AccountPlanData) callbackEvent.getEngine().getInitParams()
				.get("ACCOUNT_PLAN");
		List<AttPeriodSummaryRequest> list = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size());
		for (Long attPersonId : involvedAttPersonIds) {
			AttPeriodSummaryRequest summaryRequest = new AttPeriodSummaryRequest();
			AttSubject attSubject = attSubjectMap.get(attPersonId);
			List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
			// A person with no periods in the table gets no request and is not added to
			// realAttSubject.
			if (WTCCollections.isEmpty(perAttPeriodList)) {
				LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_isnull_attPersonId_{}", attPersonId);
				continue;
			}
			Date startDate = WTCDateUtils.toDate(attSubject.getStartDate());
			Date endDate = WTCDateUtils.toDate(attSubject.getEndDate());
			// Keeps periods that overlap the subject's range, with both ends inclusive. For
			// example, with a subject from Mar 10 to Apr 5, periods Mar 1–31 and Apr 1–30 are kept
			// and Feb 1–28 is dropped.
			List<PerAttPeriod> filerList = perAttPeriodList.stream().filter(
					period -> (period.getPerAttBeginDate().getTime() <= endDate.getTime())
							&& (period.getPerAttEndDate().getTime() >= startDate.getTime())).collect(
					Collectors.toList());
			if (WTCCollections.isEmpty(filerList)) {
				LOGGER.debug(
						"AttPeriodSummaryCallback_PerAttPeriod_filerList_isnull_attPersonId_{}_startDate{}_endDate_{}",
						attPersonId, startDate, endDate);
				continue;
			}
			List<String> attPeriodIds = filerList.stream().map(PerAttPeriod::getId).collect(Collectors.toList());
			LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_startDate_{}_endDate_{}_attPeriodIds_{}", startDate,
					endDate, attPeriodIds);
			// A person's overlapping periods may belong to different attendance files, so all
			// their file ids are carried in the request.
			Set<Long> fileBoIdSet = filerList.stream().map(PerAttPeriod::getFileBoId).collect(Collectors.toSet());
			// Built from every period of the person, not just the overlapping ones, so evaluators
			// can look up any of the person's periods by id.
			Map<String, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors
					.toMap(PerAttPeriod::getId, Function.identity(), (key1, key2) -> key2));
			summaryRequest.setAttFileBoId(fileBoIdSet);
			summaryRequest.setAttPersonId(attPersonId);
			summaryRequest.setAttPeriodIds(attPeriodIds);
			summaryRequest.setPerAttPeriodMap(perAttPeriodMap);
			summaryRequest.setAttPeriodIdToSchemeMap(generalAttPeriodIdToSchemeMap(filerList, accountPlanData));
			list.add(summaryRequest);
			realAttSubject.add(attSubject);
		}
		return list;
	}

	/**
	 * @description 属性期间id 和汇总方案 添加映射
	 * @param perAttPeriodList
	 * @param planData
	 * @return
	 */
	protected Map<String, SchemeWrapper> generalAttPeriodIdToSchemeMap(List<PerAttPeriod> perAttPeriodList,
			AccountPlanData planData) {
		// Each period is keyed to the total scheme valid on the period's end date. That date is
		// kept in the wrapper so steps can later be chosen by it.
		Map<String, SchemeWrapper> result = new HashMap<>(perAttPeriodList.size());
		for (PerAttPeriod perAttPeriod : perAttPeriodList) {
			LocalDate localDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
			TieScheme versionByDate = planData.getTieSchemeByTotalAndDate(localDate);
			// A period with no scheme on its end date is left out of the map, and since
			// invokeSummary only walks this map, it is not summarised.
			if (versionByDate == null) {
				continue;
			}
			result.put(perAttPeriod.getId(), new SchemeWrapper(versionByDate,localDate));
		}
		return result;
	}

	/**
	 * @description 根据汇总方案分批汇总
	 * @param summaryPara 封装了请求,
	 * @param deathNameList
	 * @param callbackEvent
	 */
	protected void invokeSummary(SummaryPara summaryPara, AttPeriodTable attPeriodTable,
			Map<Long, Date> deathNameList, TieEngineCallbackEvent callbackEvent) {
		List<AttPeriodSummaryRequest> summaryRequests = summaryPara.getSummaryRequests();
		String version = summaryPara.getVersion();
		Map<SchemeWrapper, List<AttPeriodSummaryRequest>> schemeMap = Maps.newHashMapWithExpectedSize(16);
		//方案-》本列表所有属性期间集合的映射 >> 方案-属性期间id
		for (AttPeriodSummaryRequest summaryRequest : summaryRequests) {
			// Inverts the period-to-scheme map so that each scheme (with its date) gets the set of
			// this person's period ids it covers.
			Map<SchemeWrapper, Set<String>> schemeToAttPeriodIdMap = Maps.newHashMapWithExpectedSize(16);
			Map<String, SchemeWrapper> attPeriodIdToSchemeMap = summaryRequest.getAttPeriodIdToSchemeMap();
			for (Map.Entry<String, SchemeWrapper> entry : attPeriodIdToSchemeMap.entrySet()) {
				String attPeriodId = entry.getKey();
				SchemeWrapper schemeWrapper = entry.getValue();
				Set<String> attPeriodIdSet = schemeToAttPeriodIdMap.computeIfAbsent(schemeWrapper,
						ob -> new HashSet<>());
				attPeriodIdSet.add(attPeriodId);
			}

			//交换映射关系
			for (Map.Entry<SchemeWrapper, Set<String>> tieSchemeSetEntry : schemeToAttPeriodIdMap.entrySet()) {
				// One derived request is made per scheme. It shares the person, file ids and full
				// period map, but lists only that scheme's period ids.
				AttPeriodSummaryRequest attPeriodSummaryRequest = new AttPeriodSummaryRequest();
				attPeriodSummaryRequest.setAttPersonId(summaryRequest.getAttPersonId());
				attPeriodSummaryRequest.setAttFileBoId(summaryRequest.getAttFileBoId());
				attPeriodSummaryRequest.setPerAttPeriodMap(summaryRequest.getPerAttPeriodMap());
				attPeriodSummaryRequest.setAttPeriodIds(new ArrayList<>(tieSchemeSetEntry.getValue()));
				SchemeWrapper schemeWrapper = tieSchemeSetEntry.getKey();
				List<AttPeriodSummaryRequest> attPeriodSummaryRequests = schemeMap.computeIfAbsent(schemeWrapper,
						ob -> new ArrayList<>());
				attPeriodSummaryRequests.add(attPeriodSummaryRequest);
			}
		}

		//该入参的作用,批量提前查询出扩展项,供整个方案下的人员批次使用
		SummaryDataProvider summaryDataProvider = callbackEvent.getSummaryDataProvider();
		// The provider sees every split request before any step runs, so it can pre-query
		// extension data for all people at once.
		if (summaryDataProvider != null) {
			List<AttPeriodSummaryRequest> providerList = new ArrayList<>(schemeMap.size());
			for (List<AttPeriodSummaryRequest> value : schemeMap.values()) {
				providerList.addAll(value);
			}
			summaryDataProvider.prepareQueryParams(attPeriodTable, providerList);
		}

		//同一排班方案,合并为一个人员汇总请求集合
		Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergedSchemeMap = mergeScheme(schemeMap);
		List<AttPeriodEntity> result = Lists.newArrayListWithExpectedSize(16);
		for (Map.Entry<SchemeWrapper, List<AttPeriodSummaryRequest>> tieSchemeListEntry : mergedSchemeMap
				.entrySet()) {
			SchemeWrapper schemeWrapper = tieSchemeListEntry.getKey();
			List<AttPeriodSummaryRequest> attPeriodSummaryRequestList = tieSchemeListEntry.getValue();
			// summaryByScheme returns null when the scheme has no period-sum phase; dealResult
			// skips such entries.
			result.add(summaryByScheme(schemeWrapper, attPeriodSummaryRequestList, version,
					attPeriodTable, callbackEvent));
		}
		// Saving happens once, after all schemes have run, and this call also records the latest
		// saved period end for failed people.
		dealResult(version, result, deathNameList);
	}

	/**
	 * @description 合并同一相同方案的汇总请求集合
	 * @param schemeMap 传入的映射集合需要按照execute 的决策值调整
	 * @return
	 */
	protected Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergeScheme(
			Map<SchemeWrapper, List<AttPeriodSummaryRequest>> schemeMap) {
		Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergedSchemeMap = Maps.newHashMapWithExpectedSize(16);
		// Remembers the first wrapper seen for each scheme; later wrappers of the same scheme are
		// compared only against that one.
		Map<TieScheme, SchemeWrapper> firstWrapperMap = Maps.newHashMapWithExpectedSize(16);
		for (Map.Entry<SchemeWrapper, List<AttPeriodSummaryRequest>> tieSchemeListEntry : schemeMap.entrySet()) {
			SchemeWrapper schemeWrapper = tieSchemeListEntry.getKey();
			List<AttPeriodSummaryRequest> attPeriodSummaryRequestList = tieSchemeListEntry.getValue();
			SchemeWrapper wrapper = firstWrapperMap.get(schemeWrapper.getTieScheme());
			if (wrapper == null) {
				mergedSchemeMap.put(schemeWrapper, attPeriodSummaryRequestList);
				firstWrapperMap.put(schemeWrapper.getTieScheme(), schemeWrapper);
				continue;
			}
			//比较两个版本在execute中, 决策项的一样
			if (compareSchemeWrapper(schemeWrapper, wrapper)) {
				List<AttPeriodSummaryRequest> mergedRequestList = mergedSchemeMap.get(wrapper);
				mergedRequestList.addAll(tieSchemeListEntry.getValue());
			} else {
				// A mismatch keeps this wrapper as its own batch, run with its own date.
				mergedSchemeMap.put(schemeWrapper, attPeriodSummaryRequestList);
			}
		}
		return mergedSchemeMap;
	}

	/**
	 * @description 和方案的决策有关, 如果不一样, 则单独执行
	 * @param schemeWrapper
	 * @param wrapper
	 * @return
	 */
	protected boolean compareSchemeWrapper(SchemeWrapper schemeWrapper, SchemeWrapper wrapper) {
		TieScheme tieScheme = wrapper.getTieScheme();
		LocalDate localDate1 = wrapper.getLocalDate();
		LocalDate localDate2 = schemeWrapper.getLocalDate();
		// Compares, for each "PHASE_PRRIOD_SUM" phase, the step lists valid on the two dates using
		// List.equals. If there is no such phase, the result is true.
		List<TiePhaseConfig> phaseProperties = tieScheme.getPhaseProperties();
		List<TiePhaseConfig> phasePeriodSum = phaseProperties.stream().filter(
				ob -> ob.getNumber().equals("PHASE_PRRIOD_SUM")).collect(
				Collectors.toList());
		for (TiePhaseConfig tiePhaseConfig : phasePeriodSum) {
			List<TieStepConfig> stepConfigs1 = tiePhaseConfig.getStepConfigsByDate(localDate1);
			List<TieStepConfig> stepConfigs2 = tiePhaseConfig.getStepConfigsByDate(localDate2);
			if (!stepConfigs1.equals(stepConfigs2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @description 使用汇总方案,汇总数据
	 * @param schemeWrapper
	 * @param attPeriodSummaryRequestList
	 * @param version
	 * @param attPeriodTable
	 * @param callbackEvent
	 * @return
	 */
	protected AttPeriodEntity summaryByScheme(SchemeWrapper schemeWrapper,
			List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, String version,
			AttPeriodTable attPeriodTable, TieEngineCallbackEvent callbackEvent) {
		TieScheme scheme = schemeWrapper.getTieScheme();
		LocalDate localDate = schemeWrapper.getLocalDate();
		List<TiePhaseConfig> phaseProperties = scheme.getPhaseProperties();
		// The first period-sum phase's index marks where summarising starts; every phase whose
		// index is at least that is run, in list order.
		Integer index = phaseProperties.stream().filter(ob -> ob.getNumber().equals("PHASE_PRRIOD_SUM"))
				.map(TiePhaseConfig::getIndex).findFirst().orElse(null);
		if (index == null) {
			return null;
		}

		List<DecisionConfig> decisionConfigList = scheme.getPhaseDecisions();
		List<TiePhaseConfig> phasesFromPeriodSum = phaseProperties.stream().filter(
				ob -> ob.getIndex() >= index).collect(Collectors.toList());

		List<AttPeriodSpliteModel> result = Lists.newArrayListWithExpectedSize(16);
		//阶段决策信息
		Tuple<Boolean, TieStatus> tuple = null;
		int phaseIndex = 0;
		TiePointer phaseTiePointer = null;

		for (TiePhaseConfig phaseProperty : phasesFromPeriodSum) {
			// Steps are chosen by the wrapper's date, so merged requests all run with the steps of
			// the first wrapper's date.
			List<TieStepConfig> stepConfigs = phaseProperty.getStepConfigsByDate(localDate);
			// 举例:  [公式计算, 统计, 规则计算], 可能没有公式计算
			if (CollectionUtils.isEmpty(stepConfigs)) {
				// The phase counter still advances for a phase with no steps, so decision lookup
				// by phase position stays aligned.
				phaseIndex++;
				continue;
			}
			// Decides from the last step decision and the configured phase decisions whether later
			// phases run at all.
			if (!PeriodContextUtil.isContinue(tuple, phaseTiePointer, phaseIndex, decisionConfigList)) {
				break;
			}

			/**
			 * 阶段下
			 */
			int stepIndex = 0;
			for (TieStepConfig stepConfig : stepConfigs) {
				//规则计算-》规则包计算-》决策
				AttPeriodSummaryService evaluator = createEvaluator(stepConfig.getEvaluatorName());
				// Each step gets the same request list plus the models from earlier steps, which
				// accumulate in result.
				AttPeriodSpliteModel attPeriodSpliteModel = doExecute(evaluator, attPeriodSummaryRequestList,
						version, attPeriodTable, callbackEvent, result);
				// A null model is skipped without advancing stepIndex, so the next step's decision
				// is looked up at the same position.
				if (attPeriodSpliteModel == null) {
					continue;
				}
				TieStatus tieStatus = attPeriodSpliteModel.getResultStatus();
				TiePointer stepTiePointer = PeriodContextUtil.getDecision(stepIndex,
						phaseProperty.getExecutorDecision(), tieStatus);
				tuple = PeriodContextUtil.dealDecision(stepTiePointer, result, attPeriodSpliteModel, callbackEvent,
						phaseProperty);
				// A false key from the decision handling stops the remaining steps of this phase.
				if (!tuple.getKey()) {
					break;
				}
				stepIndex++;
			}
			phaseIndex++;
			//决策 ,是否异常处理流程时商量  - 流程逻辑
			if (TiePointer.ERROR == phaseTiePointer) {
				throw new KDException(TieEngineErrorCodes.LINE_BREAK,
						PeriodContextUtil.getErrorMsg(callbackEvent.getTieMessages()));
			}
		}

		//将实体结果转动态对象结果
		List<DynamicObject> detailDynamicObjectList = Lists.newArrayListWithExpectedSize(16);
		// Detail records are built from all step models first; main records are then derived from
		// those details and the models.
		PeriodContextUtil.dealDetailDynamicObjectList(result, detailDynamicObjectList);
		List<DynamicObject> mainDynamicObjectList = PeriodContextUtil.getMainDysByDetail(detailDynamicObjectList,
				result);
		mainDynamicObjectList = getMainDynamicObjectList(mainDynamicObjectList, detailDynamicObjectList);
		AttPeriodEntity attPeriodEntity = builtAttPeriodEntity(mainDynamicObjectList, detailDynamicObjectList);
		// Trim results are gathered from every step model, in order.
		setAttRecordTrimResultList(attPeriodEntity, result);
		return attPeriodEntity;
	}

	/**
	 * 按期间合并汇总主记录，每个期间保留第一条，并将对应明细的attmain指向该记录
	 */
	private List<DynamicObject> getMainDynamicObjectList(List<DynamicObject> mainDynamicObjectList,
			List<DynamicObject> detailDynamicObjectList) {
		// Groups main records by person period id, since several steps or requests can produce
		// main records for the same period; a record without one is skipped.
		Map<String, List<DynamicObject>> mainMap = mainDynamicObjectList.stream()
				.filter(ob -> ob.getString("attperattperiodid") != null)
				.collect(Collectors.groupingBy(ob -> ob.getString("attperattperiodid")));
		List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
		for (Map.Entry<String, List<DynamicObject>> entry : mainMap.entrySet()) {
			String perPeriodId = entry.getKey();
			if (perPeriodId == null) {
				continue;
			}
			List<DynamicObject> dynamicObjectList = entry.getValue();
			//需要将不用的id的数据更换成投影
			List<Long> idList = dynamicObjectList.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
			List<DynamicObject> filterDynamicObject = detailDynamicObjectList.stream().filter(
					ob -> idList.contains(ob.getLong("attmain"))).collect(Collectors.toList());
			// The first record of each group is kept. Details pointing at any record of the group
			// are re-pointed to it; for example, mains 101 and 102 for one period keep 101, and
			// details with attmain 102 move to 101.
			DynamicObject dynamicObject = dynamicObjectList.get(0);
			mainDynamicObjects.add(dynamicObject);
			for (DynamicObject detail : filterDynamicObject) {
				detail.set("attmain", dynamicObject.getLong("id"));
			}
		}
		return mainDynamicObjects;
	}

	/**
	 * 执行单个汇总步骤，异常时返回排除状态的空结果
	 */
	protected AttPeriodSpliteModel doExecute(AttPeriodSummaryService evaluator,
			List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, String version,
			AttPeriodTable attPeriodTable, TieEngineCallbackEvent callbackEvent,
			List<AttPeriodSpliteModel> result) {
		AttPeriodSpliteModel attPeriodSpliteModel;
		// Any exception in a step is caught, so one failing step does not stop the run. The
		// decision logic then sees EXCLUSION status with the error message and empty data.
		try {
			attPeriodSpliteModel = evaluator.sumBatch(callbackEvent, version, attPeriodTable,
					attPeriodSummaryRequestList, result);
		} catch (Exception e) {
			attPeriodSpliteModel = new AttPeriodSpliteModel(new DynamicObjectCollection(),
					new DynamicObjectCollection());
			attPeriodSpliteModel.setResultStatus(TieStatus.EXCLUSION);
			attPeriodSpliteModel.getTieMessages().add(new TieMessageStd(TieMsgLevel.ERROR, e.getMessage()));
			LOGGER.warn("attPeriodSummaryCallback error", e);
		}
		return attPeriodSpliteModel;
	}

	protected void setAttRecordTrimResultList(AttPeriodEntity attPeriodEntity, List<AttPeriodSpliteModel> result) {
		List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
		result.forEach(model -> {
			List<AttRecordTrimResult> modelAttRecordTrimResultList = model.getAttRecordTrimResultList();
			if (!CollectionUtils.isEmpty(modelAttRecordTrimResultList)) {
				attRecordTrimResultList.addAll(model.getAttRecordTrimResultList());
			}
		});
		attPeriodEntity.setAttRecordTrimResultList(attRecordTrimResultList);
	}

	/**
	 * 构建考勤期间汇总模型
	 * @param mainDynamicObjectList
	 * @param detailDynamicObjectList
	 * @return AttPeriodEntity
	 */
	protected AttPeriodEntity builtAttPeriodEntity(List<DynamicObject> mainDynamicObjectList,
			List<DynamicObject> detailDynamicObjectList) {
		// Each main record gets a history copy with a new id, and all ids are generated in one
		// call sized to the main list.
		List<DynamicObject> mainHisDynamicObjectList = Lists
				.newArrayListWithExpectedSize(mainDynamicObjectList.size());
		Map<Long, Long> hisIdMap = Maps.newHashMapWithExpectedSize(mainDynamicObjectList.size());
		long[] longIds = DB.genLongIds("wtctd_atttotalbasehis", mainDynamicObjectList.size());
		int num = 0;
		for (DynamicObject mainDynamicObject : mainDynamicObjectList) {
			DynamicObject baseAttTotalHisDy = BusinessDataServiceHelper
					.newDynamicObject("wtctd_atttotalbasehis");
			HRDynamicObjectUtils.copy(mainDynamicObject, baseAttTotalHisDy);
			long id = longIds[num];
			baseAttTotalHisDy.set("id", id);
			// Maps each main id to its history id so that copied details can point at the history
			// main instead.
			hisIdMap.put(mainDynamicObject.getLong("id"), id);
			mainHisDynamicObjectList.add(baseAttTotalHisDy);
			num++;

		}
		List<DynamicObject> detailHisDynamicObjectList = Lists
				.newArrayListWithExpectedSize(detailDynamicObjectList.size());
		for (DynamicObject detailDynamicObject : detailDynamicObjectList) {
			Long attmainId = detailDynamicObject.getLong("attmain");
			// A detail whose attmain matches no main record gets a null history reference.
			Long attmainHisId = hisIdMap.get(attmainId);
			DynamicObject deatilAttTotalHisDy = BusinessDataServiceHelper
					.newDynamicObject("wtctd_atttotaldetailhis");
			HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalHisDy);
			deatilAttTotalHisDy.set("attmain", attmainHisId);
			detailHisDynamicObjectList.add(deatilAttTotalHisDy);
		}
		return new AttPeriodEntity(mainDynamicObjectList, mainHisDynamicObjectList, detailDynamicObjectList,
				detailHisDynamicObjectList);

	}

	/**
	 * Skips empty lists, so only real records reach the save collections.
	 */
	private void addAll(DynamicObjectCollection dynamicObjects, List<DynamicObject> addDynamicObjects) {
		if (CollectionUtils.isNotEmpty(addDynamicObjects)) {
			dynamicObjects.addAll(addDynamicObjects);
		}
	}

	protected void dealResult(String version, List<AttPeriodEntity> result, Map<Long, Date> deathNameList) {
		if (CollectionUtils.isEmpty(result)) {
			return;
		}
		// result集合中日展示实体和历史实体，为保证保存顺序，所以新建保存用实体
		DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
		DynamicObjectCollection mainHisDynamicObjects = new DynamicObjectCollection();
		DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
		DynamicObjectCollection detailHisDynamicObjects = new DynamicObjectCollection();
		List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
		for (AttPeriodEntity attPeriodEntity : result) {
			if (attPeriodEntity == null) {
				continue;
			}
			addAll(mainDynamicObjects, attPeriodEntity.getMainDynamicObjects());
			addAll(detailDynamicObjects, attPeriodEntity.getDetailDynamicObjects());
			addAll(mainHisDynamicObjects, attPeriodEntity.getMainHisDynamicObjects());
			addAll(detailHisDynamicObjects, attPeriodEntity.getDetailHisDynamicObjects());
			List<AttRecordTrimResult> periodAttRecordTrimResultList = attPeriodEntity.getAttRecordTrimResultList();
			if (!CollectionUtils.isEmpty(periodAttRecordTrimResultList)) {
				attRecordTrimResultList.addAll(periodAttRecordTrimResultList);
			}
		}

		//记录失败人员已汇总结果中最大的期间结束日期，作为清理结果的起始日期
		if (!mainDynamicObjects.isEmpty()) {
			for (DynamicObject periodSummaryBaseRecord : mainDynamicObjects) {
				long personId = periodSummaryBaseRecord.getLong("personid");
				Date periodEndDate = periodSummaryBaseRecord.getDate("perperiodenddate");
				// Only failed people are tracked, keeping the latest end date. For example, saved
				// periods ending Jan 31 and Feb 28 leave Feb 28, so clearing later removes periods
				// beginning on or after Feb 28.
				if (needHandle(deathNameList, personId)) {
					Date lastOpDate = deathNameList.get(personId);
					if (lastOpDate != null && periodEndDate.compareTo(lastOpDate) <= 0) {
						continue;
					}
					deathNameList.put(personId, periodEndDate);
				}
			}
		}

		//修正结果保存
		saveAttRecordTrimResult(attRecordTrimResultList);
		//基本数据保存并提交
		savePeriodTotal(mainDynamicObjects, detailDynamicObjects);

		//历史数据保存并提交
		saveHisPeriodTotal(mainHisDynamicObjects, detailHisDynamicObjects);

		LOGGER.debug("AttPeriodSummaryServiceImpl_end_version_{}", version);
	}


	private static boolean needHandle(Map<Long, Date> deathNameList, long personId) {
		// A null map means no one is tracked.
		if (deathNameList == null) {
			return false;
		}
		return deathNameList.containsKey(personId);
	}

	/**
	 * 修正结果保存
	 */
	protected void saveAttRecordTrimResult(List<AttRecordTrimResult> attRecordTrimResultList) {
		if (CollectionUtils.isNotEmpty(attRecordTrimResultList)) {
			periodMoveDetailService.save(setData(attRecordTrimResultList));
		}
	}

	/**
	 * @param attRecordTrimResultList
	 * @description 将java实体转成动态对象实体
	 * @return
	 */
	private DynamicObjectCollection setData(List<AttRecordTrimResult> attRecordTrimResultList) {

		DynamicObjectCollection dynamicObjectLists = new DynamicObjectCollection();
		if (CollectionUtils.isEmpty(attRecordTrimResultList)) {
			return dynamicObjectLists;
		}
		attRecordTrimResultList.forEach(attRecordTrimResult -> {
			// Null results and results without an adjustment are skipped. The period id is set
			// here and the remaining fields come from AttRecordTrimUtil.
			if (attRecordTrimResult != null) {
				DynamicObject adjustDyn = new DynamicObject(adjustRecord);
				AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
				if (attRecordAdjust != null) {
					adjustDyn.set("attPeriodId", attRecordTrimResult.getAttperiodId());
					AttRecordTrimUtil.builtTrimDy(adjustDyn, attRecordTrimResult);
					dynamicObjectLists.add(adjustDyn);
				}
			}
		});
		return dynamicObjectLists;
	}

	/**
	 * 考勤期间基本数据保存
	 */
	protected void savePeriodTotal(List<DynamicObject> mainDynamicObjects,
								   List<DynamicObject> detailDynamicObjects) {
		// Main records are saved before their details, which refer to them through "attmain".
		if (CollectionUtils.isNotEmpty(mainDynamicObjects)) {
			attPeriodSummaryService.save(mainDynamicObjects.toArray(new DynamicObject[0]));
		}
		if (CollectionUtils.isNotEmpty(detailDynamicObjects)) {
			attPeriodDetailSummaryService.save(detailDynamicObjects.toArray(new DynamicObject[0]));
		}
	}

	public AttPeriodSummaryService createEvaluator(String evaluatorName) {
		// The evaluator is the bean registered under the step's configured evaluator name.
		return WTCAppContextHelper.getBean(evaluatorName,
				AttPeriodSummaryService.class);
	}

	protected void saveHisPeriodTotal(List<DynamicObject> mainHisDynamicObjects,
									  List<DynamicObject> detailHisDynamicObjects) {
		if (isSaveSumHis()) {
			if (CollectionUtils.isNotEmpty(mainHisDynamicObjects)) {
				attPeriodSummaryHisService.save(mainHisDynamicObjects.toArray(new DynamicObject[0]));
			}
			if (CollectionUtils.isNotEmpty(detailHisDynamicObjects)) {
				attPeriodDetailHisSummaryService.save(detailHisDynamicObjects.toArray(new DynamicObject[0]));
			}
		}
	}

	private Boolean isSaveSumHis() {
		// Reads the app parameter that controls history saving; the value is cast to Boolean and
		// unboxed by its caller.
		return (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtte", "checkboxfield1");
	}

}
