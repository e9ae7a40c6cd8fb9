/*
 * Mutable time-bucket payload holding start and end times, a fallback duration, the shift date,
 * date and shift-bucket attributes, labels, the sources of both end points, a bill tag and
 * punch-card tag codes. The duration read prefers the two end points and uses the stored seconds
 * only when either end is missing. Null-guarded setters keep the label set and the punch tags
 * non-null. A clone copies the tag set and the inherited lists, while its other references stay
 * shared with the original.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.common.pairtime.SourceCode;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 时间段节点: 一段起止时间及其归属的班次日期、日期属性、班段属性、单据和打卡标记
 */
public class TimeBucket extends TieDataNode implements ITimeBucket {
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /** 没有起止时间时使用的时长(秒) */
    private int duration;
    private LocalDate shiftDate;
    private DateAttribute dateAttribute;
    private ShiftSpec shiftSpec;
    private ShiftTimeBucketPropertyEnum shiftTimeBucketProperty;
    private Long shiftTimeBucketSeqId;
    private LabelSet labelSet = LabelSet.empty();
    private SourceCode startTimePointSource = SourceCode.NONE;
    private SourceCode endTimePointSource = SourceCode.NONE;
    private AttendanceBillTag attendanceBillTag = new AttendanceBillTag();
    private Set<String> punchCardTag = new LinkedHashSet<>();

    public TimeBucket() {
    }

    public TimeBucket(LocalDateTime startTime, LocalDateTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    @Override
    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    /**
     * 时长(秒): 有起止时间时取两者之差, 否则取设置的时长
     */
    @Override
    public int getDurationOfSecond() {
        if (startTime != null && endTime != null) {
            // Whole seconds between the two times, narrowed to int. For example, 08:00 to 12:00
            // gives 14400, and an end before the start gives a negative value.
            return (int) Duration.between(startTime, endTime).getSeconds();
        }
        return duration;
    }

    public void setDurationOfSecond(int duration) {
        this.duration = duration;
    }

    public LocalDate getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(LocalDate shiftDate) {
        this.shiftDate = shiftDate;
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

    public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
        return shiftTimeBucketProperty;
    }

    public void setShiftTimeBucketProperty(ShiftTimeBucketPropertyEnum shiftTimeBucketProperty) {
        this.shiftTimeBucketProperty = shiftTimeBucketProperty;
    }

    public Long getShiftTimeBucketSeqId() {
        return shiftTimeBucketSeqId;
    }

    public void setShiftTimeBucketSeqId(Long shiftTimeBucketSeqId) {
        this.shiftTimeBucketSeqId = shiftTimeBucketSeqId;
    }

    public LabelSet getLabelSet() {
        return labelSet;
    }

    public void setLabelSet(LabelSet labelSet) {
        // Null becomes the empty label set, so getLabelSet never returns null.
        this.labelSet = labelSet == null ? LabelSet.empty() : labelSet;
    }

    public SourceCode getStartTimePointSource() {
        return startTimePointSource;
    }

    public void setStartTimePointSource(SourceCode startTimePointSource) {
        this.startTimePointSource = startTimePointSource;
    }

    public SourceCode getEndTimePointSource() {
        return endTimePointSource;
    }

    public void setEndTimePointSource(SourceCode endTimePointSource) {
        this.endTimePointSource = endTimePointSource;
    }

    @Override
    public AttendanceBillTag getAttendanceBillTag() {
        return attendanceBillTag;
    }

    public void setAttendanceBillTag(AttendanceBillTag attendanceBillTag) {
        // Unlike the label set, null is stored as given, and the tag object is kept by reference
        // rather than copied.
        this.attendanceBillTag = attendanceBillTag;
    }

    @Override
    public Set<String> getPunchCardTag() {
        // This is an unmodifiable view of the current set: it stops changes made through the view
        // but does not snapshot the contents.
        return Collections.unmodifiableSet(punchCardTag);
    }

    public void setPunchCardTag(Set<String> punchCardTag) {
        // Copies into a LinkedHashSet so the caller's iteration order is kept and later changes to
        // the caller's set are not seen.
        this.punchCardTag = punchCardTag == null ? new LinkedHashSet<>() : new LinkedHashSet<>(punchCardTag);
    }

    @Override
    public TimeBucket clone() {
        // super.clone already gives the copy its own parent and item lists. The bill tag, label
        // set and shift spec remain shared with this bucket.
        TimeBucket copy = (TimeBucket) super.clone();
        copy.punchCardTag = new LinkedHashSet<>(punchCardTag);
        return copy;
    }

    @Override
    public String toString() {
        return "TimeBucket{" + startTime + "~" + endTime + ", shiftDate=" + shiftDate + ", items=" + attItemInstances + '}';
    }
}
