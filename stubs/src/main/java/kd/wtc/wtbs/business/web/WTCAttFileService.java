/* Stand-in for the sibling module's attendance file service (can't be had): turns an attendance file version row into its model, and reads the file version rows (wtp_attfilebase) of persons over a period without permission checks. */
package kd.wtc.wtbs.business.web;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;

public class WTCAttFileService {

    /** The persons' file versions that start on or before the end date. */
    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(List<Long> attPersonIds, Date endDate) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
            new QFilter("attperson.id", "in", new HashSet<>(attPersonIds)), new QFilter("bsed", "<=", endDate)}));
    }

    /** The persons' file versions that overlap [startDate, endDate]. */
    public static List<DynamicObject> queryAttFilesWithOutAuthCheck(List<Long> attPersonIds, Date startDate, Date endDate) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(new QFilter[] {
            new QFilter("attperson.id", "in", new HashSet<>(attPersonIds)), new QFilter("bsed", "<=", endDate),
            new QFilter("bsled", ">=", startDate)}));
    }

    public static AttFile getAttFile(DynamicObject row) {
        return AttFile.of(row);
    }
}
