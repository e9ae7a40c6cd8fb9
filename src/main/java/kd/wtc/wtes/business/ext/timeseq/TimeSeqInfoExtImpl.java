/*
 * Exposes a TimeSeqInfo to external plugins through TimeSeqInfoExt by forwarding each getter to
 * the wrapped instance, with no state of its own.
 */
package kd.wtc.wtes.business.ext.timeseq;

import java.time.LocalDate;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqInfoExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * des 外部暴露时间管理器Ext类
 */
public class TimeSeqInfoExtImpl  implements TimeSeqInfoExt {
    private TimeSeqInfo timeSeqInfo;

    public TimeSeqInfoExtImpl(TimeSeqInfo timeSeqInfo){
        this.timeSeqInfo = timeSeqInfo;
    }

    @Override
    public long getId() {
        return this.timeSeqInfo.getId();
    }

    @Override
    public String getNumber() {
        return this.timeSeqInfo.getNumber();
    }

    @Override
    public long getBid() {
        return this.timeSeqInfo.getBid();
    }

    @Override
    public LocalDate getBSed() {
        // The interface spells these getBSed and getBlSed, while the wrapped object uses getBsed
        // and getBlsed; only the casing differs.
        return this.timeSeqInfo.getBsed();
    }

    @Override
    public LocalDate getBlSed() {
        return this.timeSeqInfo.getBlsed();
    }
}
