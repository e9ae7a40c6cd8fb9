/*
 * One calculation strategy inside an attendance rule: an id, a date-range condition for the days
 * it covers, and its custom duration items, each as its own time sequence. It is Serializable, and
 * its final fields are set once by the constructor.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 考勤规则中的一条计算策略: 适用的日期范围条件和自定义时长
 */
public class AttRuleCal implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;
    /** 适用日期条件, null 为所有日期 */
    private final AccessDto dateRange;
    /**
     * One time sequence per custom duration item; each holds that item's versions.
     */
    private final List<TimeSeqBo<AttCustomDuration>> attCustomDurations;

    public AttRuleCal(long id, AccessDto dateRange, List<TimeSeqBo<AttCustomDuration>> attCustomDurations) {
        this.id = id;
        this.dateRange = dateRange;
        this.attCustomDurations = attCustomDurations;
    }

    public long getId() {
        return id;
    }

    public AccessDto getDateRange() {
        return dateRange;
    }

    public List<TimeSeqBo<AttCustomDuration>> getAttCustomDurations() {
        return attCustomDurations;
    }
}
