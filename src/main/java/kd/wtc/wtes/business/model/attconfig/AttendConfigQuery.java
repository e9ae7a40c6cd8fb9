/*
 * Mutable parameter bean for one attend-configuration calculation: which configuration version,
 * which file bo, which date and which shift table to evaluate against.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.time.LocalDate;

import kd.wtc.wtes.business.model.ShiftTableSingle;

/**
 * 考勤配置计算的查询参数: 配置版本、档案、日期和排班表
 */
public class AttendConfigQuery {
    private AttendConfig attendConfig;
    /**
     * A primitive, so an id that was never set reads as 0 rather than null.
     */
    private long boId;
    private LocalDate queryDate;
    /**
     * Null until set, like the other object fields here.
     */
    private ShiftTableSingle shiftTableSingle;

    public AttendConfig getAttendConfig() {
        return attendConfig;
    }

    public void setAttendConfig(AttendConfig attendConfig) {
        this.attendConfig = attendConfig;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public LocalDate getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(LocalDate queryDate) {
        this.queryDate = queryDate;
    }

    public ShiftTableSingle getShiftTableSingle() {
        return shiftTableSingle;
    }

    public void setShiftTableSingle(ShiftTableSingle shiftTableSingle) {
        this.shiftTableSingle = shiftTableSingle;
    }
}
