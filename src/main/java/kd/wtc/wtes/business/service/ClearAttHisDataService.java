/*
 * Removes attendance results from the interruption start date onward for attendance files whose
 * state records are flagged as interrupted, then resets those states. cleanHisData reads the state
 * records and skips files that are not flagged or whose results are locked into the interrupted
 * range. For each remaining file it runs doClearByAttFileBoId and then updateWtteInfo. A failure
 * on one file is recorded as a message for that file and does not stop the batch. Clearing goes
 * through every configured IDataPackageStoreService, then deletes period summaries and their
 * detail rows. The store services are resolved lazily from a project parameter and cached in an
 * instance field.
 */
package kd.wtc.wtes.business.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * 功能描述：消除中断历史数据
 */
public class ClearAttHisDataService {
    private static final Log logger = LogFactory.getLog(ClearAttHisDataService.class);
    /**
     * Taken from the application context, so getInstance returns the container-managed bean.
     */
    private static final ClearAttHisDataService instance = WTCAppContextHelper.getBean(ClearAttHisDataService.class);

    private static final HRBaseServiceHelper attPeriodSummaryService = WtesHRBaseTimeWatchUtil.create(ClearAttHisDataService.class.getName() + "." +
            "wtctd_atttotalbase", "wtctd_atttotalbase");
    private static final HRBaseServiceHelper attPeriodDetailSummaryService = WtesHRBaseTimeWatchUtil.create(ClearAttHisDataService.class.getName() + "." +
            "wtdtd_attrecorddetail", "wtctd_atttotaldetail");
    private static final String ISINFOEXC = "isinfoexc";

    /**
     * 数据 存储服务
     */
    private List<IDataPackageStoreService> serviceList;

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static ClearAttHisDataService getInstance() {
        return instance;
    }

    /**
     * 清理 历史数据
     *
     * @param attFileBoIds 人员档案领域id
     */
    public Map<Long, String> cleanHisData(List<Long> attFileBoIds) {
        AttStateInfoService attStateInfoService = AttStateInfoService.getInstance();
        List<AttStateInfoBO> attStateInfoBOS = attStateInfoService.queryAttStateInfoByBoid(attFileBoIds);
        Map<Long, String> exBoIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
            // Only an explicit FALSE skips a record. A null flag falls through, so the record is
            // processed as if it were flagged.
            if (attStateInfoBO.getInfoExc() != null && !attStateInfoBO.getInfoExc()) {
                continue;
            }
            Date lockToDate = attStateInfoBO.getLockTo();
            Date exStartDate = attStateInfoBO.getExcStartDate();
            Date exEndDate = attStateInfoBO.getExcEndDate();
            Long fileBoid = attStateInfoBO.getFileBoid();
            // The comparison is inclusive, so a lock ending exactly on the interruption start also
            // blocks clearing. Such a file only gets a message, and nothing is deleted for it.
            if (lockToDate != null && lockToDate.getTime() >= exStartDate.getTime()) {
                exBoIdMap.put(fileBoid, ResManager.loadKDString("该考勤档案在{0}至{1}已停止考勤，需更新考勤结果，但考勤结果已锁定至{2}，请解锁或解封后重算更新。",
                        "ClearAttHisDataService_0", "wtc-wtes-business", WTCDateUtils.toLocalDate(exStartDate), WTCDateUtils.toLocalDate(exEndDate),
                        WTCDateUtils.toLocalDate(lockToDate)));
                continue;
            }
            // The state is reset only after clearing returns normally. An exception from either
            // step is logged, and a message is stored for that file.
            try {
                doClearByAttFileBoId(fileBoid, exStartDate);
                updateWtteInfo(fileBoid, exStartDate);
            } catch (Exception ex) {
                exBoIdMap.put(fileBoid, ResManager.loadKDString("该考勤档案在{0}至{1}已停止考勤，需更新考勤结果，但未更新成功，请重算更新。",
                        "ClearAttHisDataService_1", "wtc-wtes-business", WTCDateUtils.toLocalDate(exStartDate), WTCDateUtils.toLocalDate(exEndDate)));
                logger.warn("cleanHisData error", ex);
            }
        }
        // Holds only the files that could not be handled, keyed by file boid. An empty map means
        // every flagged file was cleared and reset.
        return exBoIdMap;
    }

    /**
     * 根据档案 领域id 和开始时间 更新考勤状态信息
     *
     * @param attFileBoId 档案 领域id
     * @param exStartDate 开始时间
     */
    private void updateWtteInfo(Long attFileBoId, Date exStartDate) {
        Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        // Clears the interruption flag and sets "accountto" to the day before exStartDate, which
        // is the last day whose results were kept.
        map.put(ISINFOEXC, Boolean.FALSE);
        map.put("accountto", WTCDateUtils.addDays(exStartDate, -1));
        fileBoIdWtteDyMap.put(attFileBoId, map);
        AttStateInfoService.getInstance().updateExcInfoAndAccountTo(fileBoIdWtteDyMap, Collections.singletonList(attFileBoId));
    }

    /**
     * 根据档案 领域id 和开始时间 清除数据
     *
     * @param attFileBoId   档案 领域id
     * @param startDate     开始时间
     */
    private void doClearByAttFileBoId(Long attFileBoId, Date startDate) {
        logger.debug("doClear attFileBoId->{},startDate->{}", attFileBoId, startDate);
        // Each store service deletes its own records for the file from startDate on, in the order
        // the service names are configured.
        List<IDataPackageStoreService> storeServices = getStoreServices();
        for (IDataPackageStoreService service : storeServices) {
            service.deleteRecordByAttFileBoIdAfterErrorDate(attFileBoId, startDate);
        }
        // 把结果周期汇总按照 开始时间 - 档案id 联立
        QFilter beginDateFilter = new QFilter("perperiodbegindate", ">=", startDate);
        QFilter attFileFilter = new QFilter("attfileid", "=", attFileBoId);
        // Only ids are fetched. They are used both to delete the summaries and to find their
        // detail rows.
        DynamicObject[] periodTotal = attPeriodSummaryService.queryOriginalArray("id", new QFilter[]{beginDateFilter, attFileFilter});
        attPeriodSummaryService.delete(periodTotal);

        List<Long> attMainIdList = Arrays.stream(periodTotal).map(ob -> ob.getLong("id")).collect(Collectors.toList());
        // Detail rows point to their summary through "attmain". The ids come from the array
        // already read, so deleting the summaries first does not lose them.
        attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", attMainIdList)});

    }

    /**
     * 功能表述：获取数据存储服务列表，懒加载
     *
     * @return 数据存储列表
     */
    private List<IDataPackageStoreService> getStoreServices() {
        // The lookup runs whenever the cached list is null or empty. A configuration that resolves
        // to nothing is therefore looked up again on every call.
        if (CollectionUtils.isEmpty(serviceList)) {
            Object storeList = WTCAppContextHelper.getProjectParams().get("tie.init.dataPackageStoreList");
            if (storeList != null) {
                List<String> beanNames = (List<String>) storeList;
                // Each configured name is resolved as an IDataPackageStoreService bean, and the
                // list keeps the configuration order.
                serviceList = beanNames.stream()
                        .map(beanName -> WTCAppContextHelper.getBean(beanName, IDataPackageStoreService.class))
                        .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(serviceList)) {
                    return Collections.emptyList();
                }
            } else {
                // When the parameter is absent, the current field value is returned as it is.
                return serviceList;
            }
        }
        return serviceList;
    }
}
