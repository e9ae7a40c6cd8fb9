/* Stand-in for the sibling module's attendance file query (can't be had): reads attendance file version rows (wtp_attfilebase, all fields) by id through the platform data layer. */
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private AttFileQueryServiceImpl() {
    }

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The file version rows with the given ids; the first argument (an authorization scope) is not applied. */
    public List<DynamicObject> queryAttFileByIds(Object authScope, List<Object> attFileIds) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attfilebase")
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", new HashSet<>(attFileIds))});
        return Arrays.asList(rows);
    }
}
