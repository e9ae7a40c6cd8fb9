/* Stand-in for the sibling module's attendance file query (can't be had): reads attendance file version rows (wtp_attfilebase, all fields) by id, or by persons and period, through the platform data layer; no user permissions are applied. */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private AttFileQueryServiceImpl() {
    }

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The file version rows of the param's persons that overlap its period (version start on or before the end date,
     * version end on or after the start date when one is given), and of its attendance status when one is given.
     */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("attperson.id", "in", param.getAttPersonSetIds()));
        if (param.getEndDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("bsled", ">=", param.getStartDate()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus()));
        }
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObjectArray(filters.toArray(new QFilter[0])));
    }

    /** The file version rows with the given ids; the first argument (an authorization scope) is not applied. */
    public List<DynamicObject> queryAttFileByIds(Object authScope, List<Object> attFileIds) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attfilebase")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", new HashSet<>(attFileIds))});
        return Arrays.asList(rows);
    }
}
