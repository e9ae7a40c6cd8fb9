/* Stand-in for the sibling module's attendance state info service (can't be had): reads and updates the per-file state rows (entity wtp_attstateinfo: attfile boid, isinfoexc, excstartdate, excenddate, lockto, accountto) in the in-memory store. */
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class AttStateInfoService {

    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attstateinfo");

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    /** The state info of the given files, one per stored row. */
    public List<AttStateInfoBO> queryAttStateInfoByBoid(List<Long> attFileBoIds) {
        List<AttStateInfoBO> result = new ArrayList<>();
        for (DynamicObject row : helper.loadDynamicObjectArray(new QFilter[] {new QFilter("attfile", "in", attFileBoIds)})) {
            Object infoExc = row.get("isinfoexc");
            result.add(new AttStateInfoBO(row.getLong("attfile"), infoExc == null ? null : row.getBoolean("isinfoexc"),
                    row.getDate("excstartdate"), row.getDate("excenddate"), row.getDate("lockto")));
        }
        return result;
    }

    /** Sets the given fields (by file boid) on the state rows of the given files. */
    public void updateExcInfoAndAccountTo(Map<Long, Map<String, Object>> fileBoIdValueMap, List<Long> attFileBoIds) {
        DynamicObject[] rows = helper.loadDynamicObjectArray(new QFilter[] {new QFilter("attfile", "in", attFileBoIds)});
        for (DynamicObject row : rows) {
            Map<String, Object> values = fileBoIdValueMap.get(row.getLong("attfile"));
            if (values != null) {
                values.forEach(row::set);
            }
        }
        helper.save(rows);
    }
}
