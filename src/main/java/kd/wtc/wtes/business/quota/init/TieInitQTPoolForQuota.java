/*
 * Loads the quota transaction pools (QTPool) for the requested quota types and attendance files
 * over the calculation window, and also attaches employee date recorders to the attendance person
 * data. The window starts at the cycle minimum date from the QT_ATT_RECORD_DETAIL init parameter,
 * so that holder must already be in the request's init params. If that date is missing, the window
 * starts at the request start date. The window always ends at the request end date, and the result
 * is a QTPoolHolder under category QT_POOL.
 */
package kd.wtc.wtes.business.quota.init;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.init.DateRecorderInitializer;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.DateRange;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;

/**
 * 初始化流水表:QTPool
 */
public class TieInitQTPoolForQuota implements QuotaParamInitializer {

    private static final Log log = LogFactory.getLog(TieInitQTPoolForQuota.class);

    /**
     * 初始化额度数据
     */
    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // 额度类型
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        // Regular ids are added first, then dynamic ones; a null or empty list is skipped.
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(regQtTypeIds)){
            qtTypes.addAll(regQtTypeIds);
        }
        if (WTCCollections.isNotEmpty(dyQtTypeIds)){
            qtTypes.addAll(dyQtTypeIds);
        }
        // 查询区间
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) initRequest.getInitParams().
            get("QT_ATT_RECORD_DETAIL");
        Date cycMinDate = detailHolder.getCycMinDate();
        if (null == cycMinDate) {
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        // Filter on the pool's genstartdate and genenddate columns, built by DateRange for
        // cycMinDate through the request end date; when cycMinDate lies before the request start,
        // this widens the window.
        QFilter filter =
            DateRange.range(cycMinDate, WTCDateUtils.toDate(initRequest.getEndDate())).getFilterIntersectionLCRC(
                "genstartdate", "genenddate");
        //查询额度流水
        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        // A set, so each attendance file boid is passed to loadPoolBatch only once even when it
        // appears in several person ranges.
        Set<Long> attFileBoIds = new HashSet<>();
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        List<QTPool> qtPools = QTLineDetailDBService.loadPoolBatch(attFileBoIds, qtTypes, filter);

        //初始化EmployeeDateRecorder
        AttendPersonData attendPersonData = (AttendPersonData) initRequest.getInitParams().get("ATT_PERINFO");
        // The id set is removed from the extended attributes, not just read, so a later read of
        // AllEmployeeIDS gets null. With no ids, the date recorder map stays an empty HashMap, but
        // it is still set on the person data.
        Set<Long> empIdSet = (Set<Long>) attendPersonData.getExtAttributes().remove("AllEmployeeIDS");
        Map<Long, EmployeeDateRecorder> dateRecorderMap = new HashMap<>(16);
        if (empIdSet != null && !empIdSet.isEmpty()) {
            // Recorders are queried over the same window as the pools, from cycMinDate to the
            // request end date.
            dateRecorderMap = DateRecorderInitializer.queryEmployeeDateRecorder(empIdSet,
                WTCDateUtils.toLocalDate(cycMinDate), initRequest.getEndDate());
        }
        attendPersonData.setDateRecorderMap(dateRecorderMap);
        return QuotaInitParamResult.success(QTPoolHolder.of(qtPools));
    }

    @Override
    public String category() {
        return "QT_POOL";
    }
}
