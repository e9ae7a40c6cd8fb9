package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

/**
 * 按条件过滤时间对
 */
public interface IAccessService {

    /** 保留满足条件的时间对节点 */
    List<TieDataNodeStd> accessFilterByCondition(List<TieDataNodeStd> dataNodes, AccessDto condition);

    /** 保留满足条件的时间对 */
    List<TimeBucket> accessFilterByConditionI(List<TimeBucket> timeBuckets, AccessDto condition);
}
