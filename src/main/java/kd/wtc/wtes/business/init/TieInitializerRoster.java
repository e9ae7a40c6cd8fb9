package kd.wtc.wtes.business.init;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.shift.OutWorkType;

/**
 * 考勤核算-排班初始化: 计算人员在日期范围内每天的排班(wtbd_roster: id, attperson.id, rosterdate, shift.id,
 * datetype.id, dateattribute)及所排班次(wtbd_shift: id, number, off, offnonplan, standardtime 秒, allday, alldayhour;
 * 班段 entryentity: id, startrefdatetype, starttime HH:mm, endrefdatetype, endtime, outworktype)
 */
public class TieInitializerRoster implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        DynamicObject[] rosters = new HRBaseServiceHelper("wtbd_roster").queryOriginalArray(
                "id,attperson.id,rosterdate,shift.id,datetype.id,dateattribute", new QFilter[] {
                        new QFilter("attperson.id", "in", initRequest.getAttPersonIds()),
                        new QFilter("rosterdate", ">=", WTCDateUtils.toDate(startDate)),
                        new QFilter("rosterdate", "<=", WTCDateUtils.toDate(endDate))});
        Map<Long, ShiftSpec> shiftMap = loadShifts(Arrays.stream(rosters).map(roster -> roster.getLong("shift.id")).collect(Collectors.toSet()));

        Map<Long, Map<LocalDate, Roster>> personRosters = new HashMap<>(16);
        for (DynamicObject row : rosters) {
            LocalDate rosterDate = WTCDateUtils.toLocalDate(row.getDate("rosterdate"));
            Roster roster = new Roster(row.getLong("id"), rosterDate, new DateType(row.getLong("datetype.id")),
                    DateAttribute.of(row.getString("dateattribute")), shiftMap.get(row.getLong("shift.id")));
            personRosters.computeIfAbsent(row.getLong("attperson.id"), id -> new HashMap<>(32)).put(rosterDate, roster);
        }
        Map<Long, ShiftTableSingle> shiftTableMap = new HashMap<>(personRosters.size());
        personRosters.forEach((attPersonId, rosterMap) -> shiftTableMap.put(attPersonId, new ShiftTableSingle(attPersonId, rosterMap)));
        return InitParamResult.success(new ShiftTable(shiftTableMap));
    }

    private static Map<Long, ShiftSpec> loadShifts(Set<Long> shiftIds) {
        DynamicObject[] shifts = new HRBaseServiceHelper("wtbd_shift").loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", shiftIds)});
        Map<Long, ShiftSpec> shiftMap = new HashMap<>(shifts.length);
        for (DynamicObject shift : shifts) {
            ShiftSpec shiftSpec = new ShiftSpec(shift.getLong("id"), shift.getString("number"));
            shiftSpec.setOff(shift.getBoolean("off"));
            shiftSpec.setOffNonPlan(shift.getBoolean("offnonplan"));
            shiftSpec.setStandardTime(shift.getInt("standardtime"));
            shiftSpec.setAlldayhour(shift.getBigDecimal("alldayhour"));
            shiftSpec.setShiftMiddleRule(new ShiftMiddleRule(null, 0, shift.getBigDecimal("allday"), shift.getBigDecimal("alldayhour"),
                    shift.getBigDecimal("allday").divide(BigDecimal.valueOf(2)), shift.getBigDecimal("alldayhour").divide(BigDecimal.valueOf(2))));
            for (DynamicObject session : shift.getDynamicObjectCollection("entryentity")) {
                shiftSpec.getShiftSessions().add(new ShiftSession(session.getLong("id"), RefDateType.of(session.getString("startrefdatetype")),
                        LocalTime.parse(session.getString("starttime")), RefDateType.of(session.getString("endrefdatetype")),
                        LocalTime.parse(session.getString("endtime")), OutWorkType.of(session.getString("outworktype"))));
            }
            shiftMap.put(shiftSpec.getId(), shiftSpec);
        }
        return shiftMap;
    }

    @Override
    public String category() {
        return "ROSTER";
    }
}
