/*
 * One day's data package of a bill accounting run with the attendance record models built from it.
 */
package kd.wtc.wtes.business.bill;

import java.util.List;

import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

public class BillAccountingDaily {

    private final DataPackageStd dataPackage;

    private final List<AttRecordModel> recordModelList;

    public BillAccountingDaily(DataPackageStd dataPackage, List<AttRecordModel> recordModelList) {
        this.dataPackage = dataPackage;
        this.recordModelList = recordModelList;
    }

    public DataPackageStd getDataPackage() {
        return dataPackage;
    }

    public List<AttRecordModel> getRecordModelList() {
        return recordModelList;
    }
}
