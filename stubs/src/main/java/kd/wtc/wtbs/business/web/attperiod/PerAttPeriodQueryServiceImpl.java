/*
 * Stand-in for the sibling module's personal attendance period service (can't be had): reads the
 * periods through the platform data layer. Entity and fields read: wtp_perattperiod (id,
 * attperiod.id, attperson.id, attfile.id, attfile.boid, mhsa.id, perattbegindate, perattenddate);
 * a period counts when it overlaps the asked window.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    private PerAttPeriodQueryServiceImpl() {
    }

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_perattperiod").queryOriginalArray(
                "id, attperiod.id, attperson.id, attfile.id, attfile.boid, mhsa.id, perattbegindate, perattenddate",
                new QFilter[] {new QFilter("attperson.id", "in", param.getAttPersonIdSet()),
                        new QFilter("perattbegindate", "<=", param.getEndDate()),
                        new QFilter("perattenddate", ">=", param.getStartDate())});
        return Arrays.stream(rows).map(row -> {
            PerAttPeriod period = new PerAttPeriod();
            period.setId(row.getString("id"));
            period.setPrimaryId(row.getLong("id"));
            period.setAttPeriodId(row.getLong("attperiod.id"));
            period.setPersonId(row.getLong("attperson.id"));
            period.setFileId(row.getLong("attfile.id"));
            period.setFileBoId(row.getLong("attfile.boid"));
            period.setMhsa(row.getLong("mhsa.id"));
            period.setPerAttBeginDate(row.getDate("perattbegindate"));
            period.setPerAttEndDate(row.getDate("perattenddate"));
            return period;
        }).collect(Collectors.toList());
    }
}
