package kd.wtc.wtes.business.service;

import java.util.Date;
import java.util.List;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

public interface IDataPackageStoreService {

    /** Saves one person's results of one day (the data package and its records to keep). */
    void store(DataPackageStd dataPackage, List<AttRecordModel> records, TieRequest request);

    /** Deletes the stored records of the attendance file (boid) dated on or after errorDate. */
    void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate);
}
