/*
 * Holds one person's day-by-day schedule in a map keyed by date; a null map becomes an empty one,
 * and each by-date getter returns null both when no roster exists for the date and when the
 * roster's own field is null.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * 一个考勤人的排班表：日期 -> 排班
 */
public class ShiftTableSingle {

    private long attPersonId;
    private Map<LocalDate, Roster> rosterSpecMap;

    public ShiftTableSingle(long attPersonId, Map<LocalDate, Roster> rosterSpecMap) {
        this.attPersonId = attPersonId;
        this.rosterSpecMap = rosterSpecMap == null ? new HashMap<>(16) : rosterSpecMap;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public Map<LocalDate, Roster> getRosterSpecMap() {
        return rosterSpecMap;
    }

    public Roster getRoster(LocalDate date) {
        return rosterSpecMap.get(date);
    }

    /**
     * Callers cannot tell a missing roster from a roster without a shift here; use getRoster when
     * the difference matters.
     */
    public ShiftSpec getShiftSpec(LocalDate date) {
        Roster roster = getRoster(date);
        return roster == null ? null : roster.getShiftSpec();
    }

    public DateAttribute getDateAttribute(LocalDate date) {
        Roster roster = getRoster(date);
        return roster == null ? null : roster.getDateAttribute();
    }

    public DateType getDateType(LocalDate date) {
        Roster roster = getRoster(date);
        return roster == null ? null : roster.getDateType();
    }
}
