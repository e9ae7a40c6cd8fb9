/*
 * Turns the attendance item values of one person-day into daily records and hands them, with the
 * package and the run's request, to the shared store manager. commitStd keeps only values whose
 * spec is marked for persistence. geneRecordModelListByDateNodes collapses them to one record per
 * item id. durationValue converts duration items to their unit.
 */
package kd.wtc.wtes.business.drouter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.common.constants.TimeConstants;

/**
 * 考勤记录路由: 把一人一天的数据节点中的考勤项目值转为日考勤记录模型; 作为日计算的数据包路由时交给存储服务保存
 */
public class AttRecordRouter extends AbstractDataPackageRouterStd {

    /**
     * 引擎逐个提交一人一天的数据包: 保存阶段产生的、需要持久化的考勤项目值转为考勤记录, 交给配置的存储服务
     */
    @Override
    public void commitStd(DataPackageStd dataPackage) {
        // Values whose spec is null are dropped here, so only persistent items reach the record
        // builder.
        List<TieDataNodeStd> saveNodes = dataPackage.getSaveAttItemValues().stream()
                .filter(value -> value.getAttItemInstance().getAttItemSpec() != null
                        && value.getAttItemInstance().getAttItemSpec().isPersistence())
                .collect(Collectors.toList());
        List<AttRecordModel> records = geneRecordModelListByDateNodes(saveNodes, dataPackage.getAttPersonId(), dataPackage.getChainDate());
        DataPackageStoreManager.getInstance().store(dataPackage, records, getTieRequestStd());
    }

    /**
     * 一人一天的考勤记录: 每个考勤项目一条, 同一项目有多个值节点时取节点顺序中最后的一个(后面步骤的结果)
     */
    public List<AttRecordModel> geneRecordModelListByDateNodes(List<TieDataNodeStd> dataNodes, long attPersonId,
            LocalDate chainDate) {
        Map<Long, AttRecordModel> recordMap = new LinkedHashMap<>();
        for (TieDataNodeStd dataNode : dataNodes) {
            if (!(dataNode instanceof AttItemValueStd)) {
                continue;
            }
            AttItemInstance instance = ((AttItemValueStd) dataNode).getAttItemInstance();
            if (instance == null || instance.getAttItemSpec() == null) {
                continue;
            }
            // An item counts as a duration when its day or second amount is non-zero. Null amounts
            // count as zero, so an item with both empty uses its plain item value.
            boolean duration = signum(instance.getDay()) != 0 || signum(instance.getSecondDecimal()) != 0;
            BigDecimal value = duration ? durationValue(instance) : instance.getItemValue();
            long attItemId = instance.getAttItemSpec().getBid();
            // Removing before putting moves a repeated item id to the end of the LinkedHashMap.
            // The output order therefore follows each item's last occurrence, not its first.
            recordMap.remove(attItemId);
            // A null value and null seconds are stored as zero, so records never carry null in
            // these two amounts.
            recordMap.put(attItemId, new AttRecordModel(attItemId, instance.getAttItemSpec().getId(),
                    value == null ? BigDecimal.ZERO : value,
                    instance.getSecondDecimal() == null ? BigDecimal.ZERO : instance.getSecondDecimal()));
        }
        return new ArrayList<>(recordMap.values());
    }

    /** 时长型项目的值按项目单位: 天取天数, 小时取秒数/3600, 分钟取秒数/60 */
    private static BigDecimal durationValue(AttItemInstance instance) {
        BigDecimal second = instance.getSecondDecimal() == null ? BigDecimal.ZERO : instance.getSecondDecimal();
        if (instance.getUnit() == AttitemUnitEnum.HOUR) {
            // The division keeps six decimals, rounded half-up: 5400 seconds on an hour item gives
            // 1.500000, and 90 seconds on a minute item also gives 1.500000.
            return second.divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, 6, RoundingMode.HALF_UP);
        }
        if (instance.getUnit() == AttitemUnitEnum.MINUTE) {
            return second.divide(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL, 6, RoundingMode.HALF_UP);
        }
        // Units other than hour and minute fall back to the day amount. That amount may be null,
        // and the caller then stores zero.
        return instance.getDay();
    }

    private static int signum(BigDecimal value) {
        return value == null ? 0 : value.signum();
    }
}
