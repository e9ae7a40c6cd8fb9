/*
 * Holds an immutable segment window for an overtime sub-type, with begin and end as int seconds of
 * the day. For example, 28800-43200 is 08:00 to 12:00. The constructor accepts any pair without
 * comparing them.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.io.Serializable;

/**
 * 加班小类的一个分段时段: 起止为当天的秒数
 */
public class OtSubTimeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int beginTime;
    private final int endTime;

    public OtSubTimeItem(int beginTime, int endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public String toString() {
        return "OtSubTimeItem{" + beginTime + "-" + endTime + '}';
    }
}
