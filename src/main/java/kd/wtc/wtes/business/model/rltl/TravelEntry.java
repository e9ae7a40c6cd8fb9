/*
 * Immutable value for one calculation row of a travel rule: its id and number, the item the
 * rounded duration is booked to, and the id of the rounding rule, which may be null. Equality and
 * hashing look only at the id, so two rows with the same id but different other fields count as
 * one in sets and maps.
 */
package kd.wtc.wtes.business.model.rltl;

import java.io.Serializable;
import java.util.Objects;

import kd.wtc.wtbs.business.IEntity;

/**
 * 出差规则中的一行计算规则: 时长记入的项目及其舍入规则
 */
public class TravelEntry implements IEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    private final String number;
    /** 舍入后记入的项目 */
    private final long roundAtt;
    /** 舍入规则id */
    private final Long roundWrapper;

    public TravelEntry(long id, String number, long roundAtt, Long roundWrapper) {
        this.id = id;
        this.number = number;
        this.roundAtt = roundAtt;
        this.roundWrapper = roundWrapper;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public long getRoundAtt() {
        return roundAtt;
    }

    public Long getRoundWrapper() {
        return roundWrapper;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TravelEntry && ((TravelEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
