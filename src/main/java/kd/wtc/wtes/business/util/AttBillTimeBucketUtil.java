/*
 * Collects attendance bill time buckets for a set of attendance persons and a date range by
 * querying audited bills (billstatus C) of three kinds and turning them into AttBillTimeBucket
 * objects. A static map keyed by AttFilePlanEnum signs holds one loader function per kind, and
 * listByAttPersonIdAndRangeDate chooses which loaders run and joins their results. Overtime bills
 * are converted row by row in this class, while leave and trip bills go to
 * BillTimeBuckSplitServiceImpl with the ShiftTable for splitting. Leave bills with entries of
 * special type A are rebuilt in memory so that each entry carries its vadetailentry rows loaded
 * from wtabm_vadetail.
 */
package kd.wtc.wtes.business.util;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.bill.VaBillInitExpService;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitEnum;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitServiceImpl;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;

import org.apache.commons.collections.CollectionUtils;

public class AttBillTimeBucketUtil {
    private static final Log logger = LogFactory.getLog(AttBillTimeBucketUtil.class);

    /**
     * Registry from plan sign to loader, filled once in the static block below. Every entry runs
     * in the default path of listByAttPersonIdAndRangeDate, so putting a new loader here adds it
     * to that path. Being a HashMap, its values() order, and so the order of the joined buckets,
     * is not fixed.
     */
    public static final Map<String, BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>>> BILL_TIME_BUCKET_FUN = new HashMap<>(16);

    static {
        // Overtime loader: one query on wtom_overtimeapplybill feeds two converters over the same
        // bills, which read the scentry and sdentry tables respectively.
        BILL_TIME_BUCKET_FUN.put(AttFilePlanEnum.OTP.getSign(), (initRequest, shiftTable) -> {
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();
            HRBaseServiceHelper workServiceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
            // Filters come from getQueryScentryWorkCondition: the persons, status C, not
            // cancelled, and a start or end date inside the range.
            DynamicObject[] scentryWorkBills = workServiceHelper.loadDynamicObjectArray( getQueryScentryWorkCondition(attPersonIds, fromDate, toDate));
            // Buckets from scentry rows come first and buckets from sdentry rows follow; both
            // lists are filtered again by duty date.
            List<AttBillTimeBucket> otBillTimeBucket = new ArrayList<>(getScentWorkEntityList(scentryWorkBills, fromDate, toDate));
            otBillTimeBucket.addAll(getWorkEntityList(scentryWorkBills, fromDate, toDate));
            return otBillTimeBucket;
        });
        // Leave loader: loads leave bills through getVaBillInfo and splits them against the shift
        // table with the VA_BILL_PRAM settings.
        BILL_TIME_BUCKET_FUN.put(AttFilePlanEnum.VP.getSign(), (initRequest, shiftTable) -> {
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();
            List<AttBillTimeBucket> vpBillTimeBucket = new ArrayList<>();
            BillTimeBuckSplitServiceImpl buckSplitService = new BillTimeBuckSplitServiceImpl();
            List<DynamicObject> vaDyLists = getVaBillInfo(attPersonIds, fromDate, toDate);
            // With no bills the split service is never created or called, and an empty list is
            // returned.
            if (vaDyLists == null || vaDyLists.size() == 0) {
                return vpBillTimeBucket;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("查询出的休假单个数{},考勤人id{},开始时间{},结束时间{}", vaDyLists.size(), JSON.toJSON(attPersonIds),
                        fromDate, toDate);
            }
            // The split result replaces the empty list built above; the JSON logging only runs
            // when debug is enabled.
            vpBillTimeBucket = buckSplitService.splitTimeBucket4Bustrip(shiftTable, vaDyLists,
                    BillTimeBuckSplitEnum.VA_BILL_PRAM);
            if (logger.isDebugEnabled()) {
                logger.debug("拆分后的休假单{}", JSON.toJSONString(vpBillTimeBucket));
            }
            return vpBillTimeBucket;
        });
        // Trip loader: queries wtam_busitripbill with getTravelQueryCondition and splits the bills
        // against the shift table with the TL_BILL_PRAM settings.
        BILL_TIME_BUCKET_FUN.put(AttFilePlanEnum.TP.getSign(), (initRequest, shiftTable) -> {
            List<Long> attPersonIds = initRequest.getAttPersonIds();
            LocalDate fromDate = initRequest.getStartDate();
            LocalDate toDate = initRequest.getEndDate();
            BillTimeBuckSplitServiceImpl buckSplitService = new BillTimeBuckSplitServiceImpl();
            HRBaseServiceHelper travelServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
            DynamicObject[] travelBillSplits = travelServiceHelper.loadDynamicObjectArray(getTravelQueryCondition(attPersonIds, fromDate, toDate));
            List<DynamicObject> travelBillDyLists = new ArrayList<>(travelBillSplits.length);
            // The split service takes a List, so the query array is copied into a list sized to
            // match.
            travelBillDyLists.addAll(Arrays.asList(travelBillSplits));
            if (logger.isDebugEnabled()) {
                logger.debug("查询出的出差单个数{},考勤人id{},开始时间{},结束时间{}", travelBillSplits.length, attPersonIds, fromDate, toDate);
            }
            List<AttBillTimeBucket> travelEntityList=buckSplitService.splitTimeBucket4Bustrip(shiftTable, travelBillDyLists,
                    BillTimeBuckSplitEnum.TL_BILL_PRAM);
            if (logger.isDebugEnabled()) {
                logger.debug("拆分后的出差单{}",travelEntityList);
            }
            return travelEntityList;
        });
    }


    /**
     * Returns the buckets of every selected loader in one list; loaders that return null or an
     * empty list add nothing. Quota init requests run only the loaders named by a project
     * parameter, and all other requests run every registered loader.
     */
    public static List<AttBillTimeBucket> listByAttPersonIdAndRangeDate(InitParam initRequest, ShiftTable shiftTable) {
        List<AttBillTimeBucket> attBillTimeBuckets = new ArrayList<>(16);
        // For quota init the project parameter quota.init.att.bill.param selects loaders; when it
        // is absent the method returns an empty list without querying anything.
        if (initRequest instanceof QuotaInitParamRequest) {
            Object param=WTCAppContextHelper.getProjectParams().get("quota.init.att.bill.param");
            if (param!=null) {
                // Unchecked cast: a non-list value fails here with ClassCastException, and a
                // non-string element fails when the loop reads it.
                List<String> billInitType = (List<String>) param;
                for (String type:billInitType) {
                    // A sign with no registered loader returns null and is skipped. A sign listed
                    // twice runs its loader twice and adds its buckets twice.
                    BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>> initBillFun = BILL_TIME_BUCKET_FUN.get(type);
                    if (initBillFun != null) {
                        List<AttBillTimeBucket> buckets = initBillFun.apply(initRequest, shiftTable);
                        if (buckets != null && !buckets.isEmpty()) {
                            attBillTimeBuckets.addAll(buckets);
                        }
                    }
                }
            }
        } else {
            // Non-quota requests run every loader in map order, each against the same request and
            // shift table.
            for (BiFunction<InitParam, ShiftTable, List<AttBillTimeBucket>> initBillFun : BILL_TIME_BUCKET_FUN.values()) {
                List<AttBillTimeBucket> buckets = initBillFun.apply(initRequest, shiftTable);
                if (buckets != null && !buckets.isEmpty()) {
                    attBillTimeBuckets.addAll(buckets);
                }
            }
        }
        return attBillTimeBuckets;
    }

    /**
     * 获取休假单据。
     *
     * @param attPersonIds 考勤人员
     * @param fromDate     考勤期间起始日期
     * @param toDate       考勤期间结束日期
     * @return 查询到的休假单。
     */
    private static List<DynamicObject> getVaBillInfo(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        // Overlap filter: an entry passes when it starts on or before toDate and ends on or after
        // fromDate. With a range of Mar 1 to Mar 31, an entry from Feb 20 to Mar 3 passes and one
        // ending Feb 28 does not.
        QFilter attPersonIdsFilter = new QFilter("personid", "in", attPersonIds);
        QFilter fromDateFilter = new QFilter("entryentity.entrystartdate", "<=", WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("entryentity.entryenddate", ">=", WTCDateUtils.toDate(fromDate));
        QFilter audit = new QFilter("billstatus", "=", "C");
        // 排除标记为不休假的单据
        QFilter isNotLeave = new QFilter("isnotleave", "=", "0");
        // The list must stay mutable because extension plugins may append filters to it in the
        // callReplace below.
        List<QFilter> qFilterList = Lists.newArrayList(attPersonIdsFilter, isNotLeave, fromDateFilter, toDateDateFilter, audit);
        // 处理开放扩展
        HRPluginProxy<VaBillInitExpService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                VaBillInitExpService.class, "kd.sdk.wtc.wtes.business.tie.init.bill.VaBillInitExpService", null);
        // Lets VaBillInitExpService implementations add their own filters; the lambda returns null
        // because only the side effect on qFilterList matters.
        hrPluginProxy.callReplace(vaBillInitExpService -> {
            vaBillInitExpService.onAddFilters(qFilterList);
            return null;
        });
        logger.debug("AttBillTimeBucketUtil.getVaBillInfo, qFilters:{}", qFilterList);

        // The array is built only after the plugin call so that any added filters take part in the
        // query.
        QFilter[] qFilters = new QFilter[qFilterList.size()];
        qFilters = qFilterList.toArray(qFilters);
        String properties = "parentid,personid.id,billno,billstatus," +
                "attfilebasef7.id,attfile.id,entryentity.specialvatype," +
                "entryentity.entrystartdate," +
                "entryentity.entryenddate," +
                "entryentity.owndate," +
                "entryentity.entrystartmethod," +
                "entryentity.entryendmethod," +
                "entryentity.entryvacationtype," +
                "entryentity.specialvatype," +
                "entryentity.isdisposable,"
                + "entryentity.entryunit";
        HRBaseServiceHelper vaServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject[] query = vaServiceHelper.query(properties, qFilters);

        // 找出特殊休假
        List<Long> entityIds = Lists.newArrayListWithExpectedSize(10);
        // First pass: collects the ids of entries whose specialvatype is A; only these entries get
        // detail rows below.
        for (DynamicObject dynamicObject : query) {
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntity) {
                String spVaType = entry.getString("specialvatype");
                if (StringUtils.equals("A", spVaType)) {
                    // Relies on the entry primary key being a Long; another key type fails here
                    // with ClassCastException.
                    long entryId = (Long) entry.getPkValue();
                    entityIds.add(entryId);
                }
            }
        }

        List<DynamicObject> result = new ArrayList<>(query.length);
        // Without any special entries the raw query result is returned as is and wtabm_vadetail is
        // never queried.
        if (CollectionUtils.isNotEmpty(entityIds)) {
            // 找出明细
            HRBaseServiceHelper vaDetailServiceHelper = new HRBaseServiceHelper("wtabm_vadetail");
            QFilter[] vaDetailFilters = new QFilter[]{
                    new QFilter("entryid", "in", entityIds)
            };
            String vaDetailProperties = "vaentrystarttime, vaentryendtime, entryid";
            DynamicObject[] vaDetailDyns = vaDetailServiceHelper.query(vaDetailProperties, vaDetailFilters);

            // Groups detail rows by the entry they belong to, so each special entry can look up
            // its details in one step.
            Map<Long, List<DynamicObject>> entryVaDetailMap = Arrays.stream(vaDetailDyns).collect(Collectors.groupingBy(vaDetailDyn -> {
                return vaDetailDyn.getLong("entryid");
            }));

            Set<Long> vaDetailEntryIds = entryVaDetailMap.keySet();

            for (DynamicObject dynamicObject : query) {
                DynamicObjectCollection entryDyns = dynamicObject.getDynamicObjectCollection("entryentity");
                // toMap throws IllegalStateException if two entries of one bill share an id.
                Map<Long, DynamicObject> entryDynMap = entryDyns.stream().collect(Collectors.toMap((dyn) -> {
                    return dyn.getLong("id");
                }, (dyn) -> {
                    return dyn;
                }));

                // A bill with no special entry is kept unchanged; a bill with at least one is
                // replaced by a rebuilt copy that carries detail rows.
                if (CollectionUtils.isEmpty(CollectionUtils.intersection(entryDynMap.keySet(), entityIds))) {
                    result.add(dynamicObject);
                } else {
                    // 找出明细，重构明细。
                    DynamicObject target = createVaDyn(dynamicObject, entryVaDetailMap);

                    result.add(target);
                }
            }
        } else {
            // Arrays.asList gives a fixed-size view of the query array, so callers cannot add to
            // or remove from this result.
            result = Arrays.asList(query);
        }

        return result;
    }

    /**
     * Builds a fresh wtabm_vaapply object with id, billno, billstatus, personid and parentid taken
     * from the query row, then rebuilds its entries.
     */
    private static DynamicObject createVaDyn(DynamicObject source, Map<Long, List<DynamicObject>> vaDetailDynMap) {
        DynamicObject target = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtabm_vaapply"));
        target.set("id", source.getLong("id"));
        target.set("billno", source.getString("billno"));
        target.set("billstatus", source.getString("billstatus"));
        target.set("personid", source.get("personid"));
        target.set("parentid", source.getLong("parentid"));

        createVaEntryDyn(source, target, vaDetailDynMap);

        return target;
    }

    /**
     * Copies each source entry field by field into a new row of the entry type and attaches that
     * entry's detail rows. The rows keep the source order.
     */
    private static void createVaEntryDyn(DynamicObject source, DynamicObject target,
                                         Map<Long, List<DynamicObject>> vaDetailDynMap) {
        DynamicObjectCollection sourceEntryList = source.getDynamicObjectCollection("entryentity");
        EntryProp entryProp = (EntryProp) target.getDataEntityType().getProperties().get("entryentity");
        EntryType entryType = (EntryType) entryProp.getItemType();
        DynamicObjectCollection entries = target.getDynamicObjectCollection("entryentity");

        for (DynamicObject sourceEntry : sourceEntryList) {
            DynamicObject newRow = new DynamicObject(entryType);
            newRow.set("id", sourceEntry.getLong("id"));
            newRow.set("entryvacationtype", sourceEntry.get("entryvacationtype"));
            newRow.set("owndate", sourceEntry.getDate("owndate"));
            newRow.set("entrystartdate", sourceEntry.getDate("entrystartdate"));
            newRow.set("entryenddate", sourceEntry.getDate("entryenddate"));
            newRow.set("entrystartmethod", sourceEntry.getString("entrystartmethod"));
            newRow.set("entryendmethod", sourceEntry.getString("entryendmethod"));
            newRow.set("specialvatype", sourceEntry.getString("specialvatype"));

            // Returns null for entries without details, for example entries not of type A in a
            // bill that has another special entry; those rows get no sub-rows.
            List<DynamicObject> subEntryDyns = vaDetailDynMap.get(sourceEntry.getLong("id"));

            createVaSubEntryDyns(newRow, subEntryDyns);

            entries.add(newRow);
        }
    }

    /**
     * Adds one vadetailentry sub-row per detail, copying id and the start and end times; a null or
     * empty list leaves the sub-collection untouched.
     */
    private static void createVaSubEntryDyns(DynamicObject entryDyn, List<DynamicObject> subEntryDyns) {
        if (CollectionUtils.isNotEmpty(subEntryDyns)) {
            SubEntryProp subEntryProp = (SubEntryProp) entryDyn.getDataEntityType().getProperties().get("vadetailentry");
            SubEntryType itemType = (SubEntryType) subEntryProp.getItemType();
            DynamicObjectCollection subEntryDynList = entryDyn.getDynamicObjectCollection("vadetailentry");
            for (DynamicObject dyn : subEntryDyns) {
                DynamicObject subEntryDyn = new DynamicObject(itemType);
                subEntryDyn.set("id", dyn.getLong("id"));
                subEntryDyn.set("vaentrystarttime", dyn.getDate("vaentrystarttime"));
                subEntryDyn.set("vaentryendtime", dyn.getDate("vaentryendtime"));
                subEntryDynList.add(subEntryDyn);
            }
        }
    }

    /**
     * Trip overlap filter: sdate is strictly before the Date for toDate and edate is on or after
     * the Date for fromDate. A trip whose sdate equals the toDate value is left out, while one
     * whose edate equals the fromDate value is kept.
     */
    private static QFilter[] getTravelQueryCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("personid", "in", attPersonIds);
        QFilter fromDateFilter = new QFilter("sdate", "<", WTCDateUtils.toDate(toDate));
        QFilter toDateDateFilter = new QFilter("edate", ">=", WTCDateUtils.toDate(fromDate));
        QFilter isNotTrip = new QFilter("isnottrip", "=", "0");
        QFilter audit = new QFilter("billstatus", "=", "C");
        return new QFilter[]{attPersonIdsFilter, fromDateFilter, toDateDateFilter, audit, isNotTrip};
    }

    /**
     * Walks every loaded overtime bill and converts its sdentry rows; null or empty input gives an
     * empty list.
     */
    private static List<AttBillTimeBucket> getWorkEntityList(DynamicObject[] workApplyBills, LocalDate fromDate, LocalDate toDate) {
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        if (workApplyBills == null || workApplyBills.length == 0) {
            return result;
        }
        for (DynamicObject workApplyBill : workApplyBills) {
            DynamicObjectCollection sentryEntry = workApplyBill.getDynamicObjectCollection("sdentry");
            result.addAll(getWorkEntityList(workApplyBill, fromDate, toDate, sentryEntry));
        }
        return result;
    }

    /**
     * Keeps rows whose otdutydate lies between fromDate and toDate, both ends included, and builds
     * one bucket per row. Rows without a duty date are dropped.
     */
    private static List<AttBillTimeBucket> getWorkEntityList(DynamicObject dynamicObject, LocalDate fromDate, LocalDate toDate, DynamicObjectCollection entry) {
        List<AttBillTimeBucket> attBillTimeBucketList = new ArrayList<>();
        Date startDate = WTCDateUtils.toDate(fromDate);
        Date endDate = WTCDateUtils.toDate(toDate);
        String dutyDateStr = "otdutydate";
        //过滤entry 这些没有排班日期的
        if (CollectionUtils.isEmpty(entry)) {
            return attBillTimeBucketList;
        }
        // Inclusive on both ends, unlike the bill query, so a row dated exactly toDate still
        // yields a bucket if its bill was loaded.
        List<DynamicObject> sentryEntry = entry.stream()
                .filter(object -> object.getDate(dutyDateStr) != null
                        && object.getDate(dutyDateStr).compareTo(startDate) >= 0
                        && object.getDate(dutyDateStr).compareTo(endDate) <= 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(sentryEntry)) {
            return attBillTimeBucketList;
        }

        sentryEntry.forEach(object -> {
            attBillTimeBucketList.add(getWorkEntity(dynamicObject, object));
        });
        return attBillTimeBucketList;
    }

    /**
     * sdentry rows always carry explicit start and end times; the compensation type comes from
     * compentyped and the bill type from sdottype.
     */
    private static AttBillTimeBucket getWorkEntity(DynamicObject dynamicObject, DynamicObject object) {
        long attPersonId = dynamicObject.getLong("personid.id");
        LocalDateTime otdEndDate = WTCDateUtils.toLocalDateTime(object.getDate("otenddate"));
        LocalDateTime otdStartDate = WTCDateUtils.toLocalDateTime(object.getDate("otstartdate"));
        LocalDate shiftDate = WTCDateUtils.toLocalDate(object.getDate("otdutydate"));
        // CompenTypeEnum.form maps the compensation type number to the type value stored on the
        // bucket.
        return AttBillTimeBucket.with()
                .attPersonId(attPersonId).billId(dynamicObject.getLong("id"))
                .compenTypeId(object.getLong("compentyped.id")).billTypeBig("OT")
                .endTime(otdEndDate).id(object.getLong("id")).number(dynamicObject.getString("billno"))
                .rosterDate(shiftDate).startTime(otdStartDate).billType(object.getLong("sdottype.id"))
                .compenType(CompenTypeEnum.form(object.getString("compentyped.number")).getType())
                .build();
    }

    /**
     * Selects bills of the given persons, with status C and not cancelled, whose startdate or
     * enddate lies in fromDate inclusive to toDate exclusive.
     */
    private static QFilter[] getQueryScentryWorkCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("personid.id", "in", attPersonIds);
        QFilter billStatus = new QFilter("billstatus", "=", "C");
        //单据开始日期或结束日期落在查询日期范围内
        QFilter atartDateQFilter = new QFilter("startdate", ">=", WTCDateUtils.toDate(fromDate)).and(new QFilter("startdate", "<", WTCDateUtils.toDate(toDate)));
        QFilter endDateQFilter = new QFilter("enddate", ">=", WTCDateUtils.toDate(fromDate)).and(new QFilter("enddate", "<", WTCDateUtils.toDate(toDate)));
        // Because only the two end dates are tested, a bill from Feb 25 to Apr 2 does not match a
        // range of Mar 1 to Mar 31, since neither date falls inside it.
        QFilter dateFilter = atartDateQFilter.or(endDateQFilter);
        QFilter iscancel = new QFilter("iscancel", "=", "0");
        return new QFilter[]{attPersonIdsFilter, dateFilter, billStatus, iscancel};
    }

    private static QFilter[] getQuerySdentryWorkCondition(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate) {
        QFilter attPersonIdsFilter = new QFilter("personid.id", "in", attPersonIds);
        QFilter billStatus = new QFilter("billstatus", "=", "C");
        QFilter dentryDateFilter = new QFilter("sdentry.otdutydate", "<", WTCDateUtils.toDate(toDate)).and(new QFilter("sdentry.otdutydate", ">=", WTCDateUtils.toDate(fromDate)));
        return new QFilter[]{attPersonIdsFilter, dentryDateFilter, billStatus};
    }

    /**
     * Same walk as the sdentry version but over the scentry table; null or empty input gives an
     * empty list.
     */
    private static List<AttBillTimeBucket> getScentWorkEntityList(DynamicObject[] workApplyBills, LocalDate fromDate, LocalDate toDate) {
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        if (workApplyBills == null || workApplyBills.length == 0) {
            return result;
        }
        for (DynamicObject workApplyBill : workApplyBills) {
            DynamicObjectCollection scentEntry = workApplyBill.getDynamicObjectCollection("scentry");
            result.addAll(getScentWorkEntityList(workApplyBill, fromDate, toDate, scentEntry));
        }
        return result;
    }

    /**
     * Keeps scentry rows whose dutydate lies between fromDate and toDate, both ends included, and
     * converts each kept row into one bucket.
     */
    private static List<AttBillTimeBucket> getScentWorkEntityList(DynamicObject dynamicObject, LocalDate fromDate, LocalDate toDate, DynamicObjectCollection entry) {
        List<AttBillTimeBucket> attBillTimeBucketList = new ArrayList<>();
        Date startDate = WTCDateUtils.toDate(fromDate);
        Date endDate = WTCDateUtils.toDate(toDate);
        String dutyDateStr = "dutydate";
        //过滤entry 这些没有排班日期的
        if (CollectionUtils.isEmpty(entry)) {
            return attBillTimeBucketList;
        }
        List<DynamicObject> dutyEntry = entry.stream()
                .filter(object -> object.getDate(dutyDateStr) != null
                        && object.getDate(dutyDateStr).compareTo(startDate) >= 0
                        && object.getDate(dutyDateStr).compareTo(endDate) <= 0)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(dutyEntry)) {
            return attBillTimeBucketList;
        }
        dutyEntry.forEach(object -> {
            attBillTimeBucketList.add(getScentWorkEntity(dynamicObject, object));
        });
        return attBillTimeBucketList;
    }

    /**
     * Builds a bucket from one scentry row, using start and end times when both are present and a
     * plain duration otherwise.
     */
    private static AttBillTimeBucket getScentWorkEntity(DynamicObject dynamicObject, DynamicObject object) {
        LocalDate shiftDate = WTCDateUtils.toLocalDate(object.getDate("dutydate"));
        LocalDateTime otdEndDate = WTCDateUtils.toLocalDateTime(object.getDate("otdendtime"));
        LocalDateTime otdStartDate = WTCDateUtils.toLocalDateTime(object.getDate("otdstarttime"));
        // If either time is missing, the bucket is marked SELF_DURATION and carries the otdtime
        // value as its duration instead of a time span.
        if (otdStartDate == null || otdEndDate == null) {
            long otTime = object.getLong("otdtime");
            return builderBaseInfo(dynamicObject, object, shiftDate)
                    .billNonPlanEnum(BillNonPlanEnum.SELF_DURATION).duration(otTime)
                    .build();
        }
        return builderBaseInfo(dynamicObject, object, shiftDate)
                .endTime(otdEndDate).startTime(otdStartDate)
                .build();
    }

    /**
     * Fills the fields shared by both scentry cases: person, bill id and number, row id, roster
     * date, OT as big type, the scottype bill type and the compentype compensation data.
     */
    private static AttBillTimeBucket.Builder builderBaseInfo(DynamicObject dynamicObject, DynamicObject object, LocalDate shiftDate) {
        long attPersonId = dynamicObject.getLong("personid.id");
        return AttBillTimeBucket.with()
                .attPersonId(attPersonId).billId(dynamicObject.getLong("id"))
                .compenTypeId(object.getLong("compentype.id")).billTypeBig("OT")
                .id(object.getLong("id")).number(dynamicObject.getString("billno"))
                .rosterDate(shiftDate).billType(object.getLong("scottype.id"))
                .compenType(CompenTypeEnum.form(object.getString("compentype.number")).getType());
    }
}
