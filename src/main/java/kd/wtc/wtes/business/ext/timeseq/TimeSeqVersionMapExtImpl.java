/*
 * Lets extension plugins read time-sequenced business objects by bid: getTimSeqBoExt finds the
 * object in the supplied map and returns a day-based view that picks the version valid on a given
 * day and turns it into a plugin value through valueSupplier.
 */
package kd.wtc.wtes.business.ext.timeseq;

import java.util.Map;
import java.util.function.Function;

import kd.sdk.wtc.wtbs.timeseq.TimeSeqBoExt;
import kd.sdk.wtc.wtbs.timeseq.TimeSeqVersionMapExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

/**
 * 交给扩展插件的时序化对象(按bid), 取到的版本经 valueSupplier 转为插件视图
 */
public class TimeSeqVersionMapExtImpl implements TimeSeqVersionMapExt {
    private final Map<Long, ? extends TimeSeqBo<? extends TimeSeqVersion>> timeSeqBoMap;
    private final Function<TimeSeqVersion, Object> valueSupplier;

    public TimeSeqVersionMapExtImpl(Map<Long, ? extends TimeSeqBo<? extends TimeSeqVersion>> timeSeqBoMap,
                                    Function<TimeSeqVersion, Object> valueSupplier) {
        this.timeSeqBoMap = timeSeqBoMap;
        this.valueSupplier = valueSupplier;
    }

    /** bid 的时序化对象, 没有时为null; 某天没有有效版本时 getVersionByDay 为null */
    @Override
    public TimeSeqBoExt getTimSeqBoExt(Long bid) {
        TimeSeqBo<? extends TimeSeqVersion> timeSeqBo = timeSeqBoMap.get(bid);
        if (timeSeqBo == null) {
            return null;
        }
        // The lambda implements TimeSeqBoExt; the version lookup and the conversion run on every
        // call, not when the view is created.
        return day -> {
            TimeSeqVersion version = timeSeqBo.getVersionByDate(day);
            // valueSupplier is never called with null: a day without a version yields null
            // directly.
            return version == null ? null : valueSupplier.apply(version);
        };
    }
}
