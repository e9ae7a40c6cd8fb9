package kd.wtc.wtes.business.service;

import java.util.Date;

public interface IDataPackageStoreService {

    /** Deletes the stored records of the attendance file (boid) dated on or after errorDate. */
    void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate);
}
