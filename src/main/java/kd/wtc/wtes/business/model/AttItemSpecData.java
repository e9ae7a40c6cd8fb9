/*
 * Indexes item snapshot sequences by item bid and answers which snapshot applies for a bid on a
 * date. of() builds the index from a list, while the constructor takes a ready map as it is.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 考勤项目快照集合: 项目业务id(bid) -> 该项目各版本的时序对象
 */
public class AttItemSpecData {
    private final Map<Long, TimeSeqBo<AttItemSpec>> bid2SpecBo;

    public AttItemSpecData(Map<Long, TimeSeqBo<AttItemSpec>> bid2SpecBo) {
        this.bid2SpecBo = bid2SpecBo;
    }

    public static AttItemSpecData of(List<TimeSeqBo<AttItemSpec>> specBos) {
        // A capacity of twice the count keeps the map below its load factor. A repeated bid keeps
        // the later sequence.
        Map<Long, TimeSeqBo<AttItemSpec>> map = new HashMap<>(specBos.size() * 2);
        for (TimeSeqBo<AttItemSpec> specBo : specBos) {
            map.put(specBo.getBid(), specBo);
        }
        return new AttItemSpecData(map);
    }

    public Map<Long, TimeSeqBo<AttItemSpec>> getBid2SpecBo() {
        return bid2SpecBo;
    }

    /** 项目的时序对象, 没有时为null */
    public TimeSeqBo<AttItemSpec> getByBid(Long bid) {
        // A null bid returns null before the map is reached, and getByBidAndDate relies on this to
        // stay null-safe.
        return bid == null ? null : bid2SpecBo.get(bid);
    }

    /** 项目在该日期有效的快照, 没有时为null */
    public AttItemSpec getByBidAndDate(Long bid, LocalDate date) {
        TimeSeqBo<AttItemSpec> specBo = getByBid(bid);
        return specBo == null ? null : specBo.getVersionByDate(date);
    }
}
