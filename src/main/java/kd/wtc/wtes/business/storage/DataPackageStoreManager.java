/*
 * Singleton that passes calculation results to the storage services named in the project
 * parameter, and asks the same services to clear earlier results before a recalculation. The
 * service list is resolved again on each call, so each clean or store uses the parameter as it
 * reads at that moment. With no parameter configured, nothing is stored or deleted.
 */
package kd.wtc.wtes.business.storage;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

/**
 * 数据包存储服务的入口: 存储服务以bean名配置在项目参数 tie.init.dataPackageStoreList 中
 */
public final class DataPackageStoreManager {
    private static final Log log = TieLogFactory.getLog(DataPackageStoreManager.class);
    private static final DataPackageStoreManager INSTANCE = new DataPackageStoreManager();

    private DataPackageStoreManager() {
    }

    public static DataPackageStoreManager getInstance() {
        return INSTANCE;
    }

    /**
     * 计算前清理: 每个存储服务删除计算对象各考勤档案从计算开始日起已保存的结果
     */
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        // Resolved once per clean, before the loops, so every file of every subject goes to the
        // same services.
        List<IDataPackageStoreService> storeServices = getStoreServices();
        log.debug("[TIE] doCalDataClean version {} subjects {}", version, attSubjects.size());
        for (AttSubject attSubject : attSubjects) {
            for (AttSubject.AttFileBo attFileBo : attSubject.getAttFileBos()) {
                for (IDataPackageStoreService storeService : storeServices) {
                    // The cut-off is the subject's start date, which is shared by all of that
                    // subject's attendance files.
                    storeService.deleteRecordByAttFileBoIdAfterErrorDate(attFileBo.getAttFileBoid(),
                            WTCDateUtils.toDate(attSubject.getStartDate()));
                }
            }
        }
    }

    /**
     * 保存一个人一天的结果: 依次交给每个存储服务
     */
    public void store(DataPackageStd dataPackage, List<AttRecordModel> records, TieRequest request) {
        // Services run in configured order, and an exception from one stops the later ones from
        // storing.
        for (IDataPackageStoreService storeService : getStoreServices()) {
            storeService.store(dataPackage, records, request);
        }
    }

    @SuppressWarnings("unchecked")
    private List<IDataPackageStoreService> getStoreServices() {
        Object storeList = WTCAppContextHelper.getProjectParams().get("tie.init.dataPackageStoreList");
        if (storeList == null) {
            return Collections.emptyList();
        }
        return ((List<String>) storeList).stream()
                .map(beanName -> WTCAppContextHelper.getBean(beanName, IDataPackageStoreService.class))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }
}
