/*
 * Declares date-range filtering of time-bucket data nodes within an attendance calculation
 * context, driven by a WTCDateRangeSource. Each filter comes in a single-node form and a list
 * form. Each form takes either a sign string with an attendance file id or an AccessDto, and
 * returns the resulting TimeBucket list. A separate method decides whether a shift table entry is
 * kept for one calculation date.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 功能描述：按日期范围过滤数据节点的服务
 */
public interface IDateRangeService {

    List<TimeBucket> filterDataNode(WTCDateRangeSource source, TieContextStd tieContext, TimeBucketStd dataNode, String sign, Long attFileId);

    List<TimeBucket> filterDataNodes(WTCDateRangeSource source, TieContextStd tieContext, List<TimeBucketStd> dataNodes, String sign, Long attFileId);

    List<TimeBucket> filterDataNode(WTCDateRangeSource source, TieContextStd tieContext, TimeBucketStd dataNode, AccessDto accessDto);

    List<TimeBucket> filterDataNodes(WTCDateRangeSource source, TieContextStd tieContext, List<TimeBucketStd> dataNodes, AccessDto accessDto);

    /**
     * 返回true，表示保留，返回false，表示不保留
     */
    boolean filterDataNodesWithoutTimeArr(WTCDateRangeSource source, TieContextStd tie, AccessDto timeRangeAccess, ShiftTableSingle shiftTableSingle, LocalDate calDate);


}
