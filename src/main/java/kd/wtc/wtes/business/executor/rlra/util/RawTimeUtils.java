/*
 * Splits each raw time pair at the session boundaries of the day's shift and labels every piece by
 * the session it falls in. Cut points are gathered in a sorted set per pair, consecutive points
 * become pieces, and propertyOf classifies each piece against the sessions.
 */
package kd.wtc.wtes.business.executor.rlra.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 原始时间对拆分: 按计算日期班次各班段的起止把原始时间对切开, 并标记每段在班次中的属性
 */
public final class RawTimeUtils {

    private RawTimeUtils() {
    }

    /**
     * 各原始时间对(有起止时间的)的拆分结果, 按原顺序; 每段是原时间对的副本, 父节点为原时间对.
     * 落在上班段内为出勤段, 休息段内为休息段, 其余为班外段; 没有班次时整段为班外段
     */
    public static List<TimeBucket> rawTimeCal(TieContextStd context) {
        LocalDate chainDate = context.getChainDate();
        ShiftTableSingle shiftTable = ContextUtil.getCurrentShiftTable(context);
        // shiftTable must be non-null. A date without a shift gives no sessions, so every pair
        // then yields one unsplit piece.
        ShiftSpec shiftSpec = shiftTable.getShiftSpec(chainDate);
        List<ShiftSession> sessions = shiftSpec == null ? Collections.emptyList() : shiftSpec.getShiftSessions();
        List<TimeBucket> result = new ArrayList<>();
        for (TieDataNodeStd node : context.getRawTimeBuckets()) {
            // Every raw node is assumed to be a TimeBucketStd; any other type fails the cast.
            TimeBucketStd raw = (TimeBucketStd) node;
            if (raw.getStartTime() == null || raw.getEndTime() == null) {
                continue;
            }
            // The TreeSet keeps cuts ordered and drops duplicates, so two equal session edges add
            // no empty piece.
            TreeSet<LocalDateTime> cuts = new TreeSet<>();
            cuts.add(raw.getStartTime());
            cuts.add(raw.getEndTime());
            for (ShiftSession session : sessions) {
                addCut(cuts, session.getAbsoluteShiftStartDate(chainDate), raw);
                addCut(cuts, session.getAbsoluteShiftEndDate(chainDate), raw);
            }
            LocalDateTime from = null;
            // Example: raw 08:00–19:00 against work 09:00–12:00, break 12:00–13:00 and work
            // 13:00–18:00 gives cuts 08, 09, 12, 13, 18 and 19. The pieces are 08–09 overtime,
            // 09–12 attendance, 12–13 break, 13–18 attendance and 18–19 overtime. A pair whose
            // start equals its end has one cut and yields nothing.
            for (LocalDateTime to : cuts) {
                if (from != null) {
                    TimeBucket part = raw.unwrapAndCopy();
                    part.setStartTime(from);
                    part.setEndTime(to);
                    part.setShiftSpec(shiftSpec);
                    part.setShiftTimeBucketProperty(propertyOf(sessions, chainDate, from, to));
                    part.setParentDataNodes(Collections.singletonList(raw));
                    result.add(part);
                }
                from = to;
            }
        }
        return result;
    }

    private static void addCut(TreeSet<LocalDateTime> cuts, LocalDateTime cut, TimeBucketStd raw) {
        // Only points strictly inside the pair become cuts; edges at or beyond its ends would make
        // zero-length or out-of-range pieces.
        if (cut.isAfter(raw.getStartTime()) && cut.isBefore(raw.getEndTime())) {
            cuts.add(cut);
        }
    }

    private static ShiftTimeBucketPropertyEnum propertyOf(List<ShiftSession> sessions, LocalDate chainDate, LocalDateTime from, LocalDateTime to) {
        for (ShiftSession session : sessions) {
            // A piece belongs to the first session that fully contains it. Because pieces are cut
            // at every session edge inside the pair, no piece crosses a session boundary.
            if (!from.isBefore(session.getAbsoluteShiftStartDate(chainDate)) && !to.isAfter(session.getAbsoluteShiftEndDate(chainDate))) {
                if (session.getOutWorkType() == OutWorkType.BREAK) {
                    return ShiftTimeBucketPropertyEnum.BREAK;
                }
                return session.getOutWorkType() == OutWorkType.OT ? ShiftTimeBucketPropertyEnum.OVERTIME : ShiftTimeBucketPropertyEnum.ATTENDANCE;
            }
        }
        // Pieces inside no session get OVERTIME, the same label given to sessions of type OT.
        return ShiftTimeBucketPropertyEnum.OVERTIME;
    }
}
