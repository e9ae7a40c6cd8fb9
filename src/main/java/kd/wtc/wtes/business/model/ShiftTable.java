/*
 * Wraps a map from attendance person id to that person's schedule, replacing a null map with an
 * empty one so that lookups of unknown ids return null instead of failing.
 */
package kd.wtc.wtes.business.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 排班表：考勤人id -> 个人排班表
 */
public class ShiftTable {

    private Map<Long, ShiftTableSingle> shiftTableMap;

    public ShiftTable(Map<Long, ShiftTableSingle> shiftTableMap) {
        this.shiftTableMap = shiftTableMap == null ? new HashMap<>(16) : shiftTableMap;
    }

    public ShiftTableSingle getByAttPersonId(long attPersonId) {
        return shiftTableMap.get(attPersonId);
    }

    public Map<Long, ShiftTableSingle> getShiftTableMap() {
        return shiftTableMap;
    }
}
