/*
 * Loads the quota addition detail rows that the TIE quota calculation needs, as the initializer
 * for category QT_ADD. init merges the dynamic and regular quota type ids and gathers every
 * attendance file boid from the request's person ranges. It then builds the filters in
 * getQueryCondition and runs a single query on wtte_quotadetailadd, returning the rows wrapped in
 * a QuotaDetailAddData success result.
 */
package kd.wtc.wtes.business.quota.init;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddData;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * <p>TIE模式额度初始化，初始化额度新增明细</p>
 */
public class TieInitDetailAddForQuota implements QuotaParamInitializer {

    private static final Log log = LogFactory.getLog(TieInitDetailAddForQuota.class);

    /**
     * Columns fetched for each matching row; the entryentity-prefixed ones are the same entry
     * fields that getQueryCondition filters on.
     */
    private static final String QUERY_PROP = "entryentity.quotatype.id,id,entryentity.attfilebase.id,"
        + "entryentity.attfilebase.boid,entryentity.value,entryentity.genestartdate,isdpconvert";

    private final HRBaseServiceHelper quotaDetailAddServiceHelper = new HRBaseServiceHelper("wtte_quotadetailadd");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        //日志入参
        log.debug("TieInitDetailAddForQuota{}", initRequest.getRequest().getVersion());
        // Dynamic ids are added before regular ids, and a null or empty list is skipped, so
        // qtTypeIds can end up empty.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        // Boids from all person ranges are concatenated into a list, so duplicates are not removed
        // here, unlike the sets used by the other initializers.
        List<Long> attfileBoidList = new ArrayList<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attfileBoidList.addAll(attPersonRange.getAllFileBoIdList());
        }
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        //查询条件
        QFilter[] qFilters = getQueryCondition(startDate, endDate, attfileBoidList, qtTypeIds);
        //查询额度新增明细
        DynamicObject[] dynamicObjects = quotaDetailAddServiceHelper.queryOriginalArray(QUERY_PROP, qFilters);
        return QuotaInitParamResult.success(QuotaDetailAddData.of(dynamicObjects));
    }

    /**
     * 额度新增明细查询条件
     */
    private static QFilter[] getQueryCondition(LocalDate fromDate, LocalDate toDate,
                                               List<Long> attFileBoidList, List<Long> qtTypeIds) {

        // Five filters are returned: status must equal C, the entry must match the given boids and
        // quota types, and the entry's genestartdate must lie between fromDate and toDate with
        // both ends inclusive, so a row generated on the end date is still returned.
        QFilter qtTypeIdsFilter = new QFilter("entryentity.quotatype", "in", qtTypeIds);
        QFilter attFileBoidListFilter = new QFilter("entryentity.attfilebase.boid", "in", attFileBoidList);
        QFilter toDateFilter = new QFilter("entryentity.genestartdate", "<=", toDate);
        QFilter fromDateFilter = new QFilter("entryentity.genestartdate", ">=", fromDate);
        QFilter statusFilter = new QFilter("status", "=", "C");

        return new QFilter[] {statusFilter, toDateFilter, fromDateFilter, attFileBoidListFilter,
            qtTypeIdsFilter};
    }

    @Override
    public String category() {
        // Category string that identifies the result produced by this initializer.
        return "QT_ADD";
    }
}
