/*
 * Loads the attendance item versions that match a date range and converts each record into an
 * AttItemSpec. Each spec carries its time-sequence fields, data type, item type, unit, data
 * accuracy and precision tail.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤项目(wtbd_attitem)的版本查询
 */
public class AttItemSpecServiceImpl implements IAttItemSpecService {

    /**
     * 日期范围内有效的全部考勤项目版本
     */
    @Override
    public List<AttItemSpec> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate) {
        // One query loads the records matching the range condition built by
        // TimeSeqEntityGenerateUtils.
        DynamicObject[] attItems = new HRBaseServiceHelper("wtbd_attitem")
                .loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate));
        return Arrays.stream(attItems).map(AttItemSpecServiceImpl::toAttItemSpec).collect(Collectors.toList());
    }

    private static AttItemSpec toAttItemSpec(DynamicObject attItem) {
        AttItemSpec attItemSpec = new AttItemSpec(TimeSeqEntityGenerateUtils.getTimeSeqEntity(attItem));
        DataType dataType = DataType.of(attItem.getString("datatype"));
        // An unrecognised datatype code leaves the spec's default data type in place instead of
        // setting null.
        if (dataType != null) {
            attItemSpec.setDataType(dataType);
        }
        attItemSpec.setItemType(attItem.getString("itemtype"));
        attItemSpec.setUnit(attItem.getString("unit"));
        attItemSpec.setDataAccuracy(attItem.getInt("dataaccuracy"));
        attItemSpec.setPrecisionTail(attItem.getString("precisiontail"));
        return attItemSpec;
    }
}
