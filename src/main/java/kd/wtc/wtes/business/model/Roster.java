/*
 * Mutable holder of one person's schedule for one date, linking that date to its date type, date
 * attribute and shift spec; it can be built empty and filled through setters, or set in one go
 * through the full constructor.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * 某人某日的排班：日期类型、日期属性与班次
 */
public class Roster {

    private long id;
    private LocalDate rosterDate;
    private DateType dateType;
    private DateAttribute dateAttribute;
    private ShiftSpec shiftSpec;

    /**
     * Leaves every field at its default, id 0 and all references null, so getter results need null
     * checks until the setters run.
     */
    public Roster() {
    }

    public Roster(long id, LocalDate rosterDate, DateType dateType, DateAttribute dateAttribute, ShiftSpec shiftSpec) {
        this.id = id;
        this.rosterDate = rosterDate;
        this.dateType = dateType;
        this.dateAttribute = dateAttribute;
        this.shiftSpec = shiftSpec;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(LocalDate rosterDate) {
        this.rosterDate = rosterDate;
    }

    public DateType getDateType() {
        return dateType;
    }

    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public ShiftSpec getShiftSpec() {
        return shiftSpec;
    }

    public void setShiftSpec(ShiftSpec shiftSpec) {
        this.shiftSpec = shiftSpec;
    }
}
