/*
 * Queries multi-punch and single-punch card records for a set of attendance persons within a
 * shift-date range. Both queries share one filter on "attperson" and "shiftdate". They select
 * columns under the same aliases (shiftbelongdate, specifictime, worktime, timezone, timedif,
 * applyreason, source), so callers can read either result the same way.
 */
package kd.wtc.wtes.business.service;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 功能描述：打卡点内存对象查询接口
 */
public class LogicCardQueryServiceImpl implements ILogicCardQueryService {

    /**
     * 班次日期字段
     */
    private static final String SHIFTDATE = "shiftdate";

    /**
     * 多次打卡查询字段
     */
    private static final String QUERY_FIELD_MUTI = "attperson.id, shiftdate shiftbelongdate, entryentity.effectivepoint specifictime, entryentity.mustpoint worktime,entryentity.timezone timezone,entryentity.timezone.timedif timedif,entryentity.applyreason applyreason,entryentity.source source";

    /**
     * 单次打卡查询字段
     */
    private static final String QUERY_FIELD_ONCE = "attperson.id, shiftdate shiftbelongdate, oncepoint specifictime, -1 worktime,timezone,timezone.timedif timedif,applyreason,source";

    /**
     * 多次打卡特指时间字段
     */
    private static final String QUERY_FIELD_EFFECTIVEPOINT = "entryentity.effectivepoint";

    /**
     * 单次打卡特指时间字段
     */
    private static final String QUERY_FIELD_ONCEPOINT = "oncepoint";


    /**
     * 多次打卡服务帮助类
     */
    private static final HRBaseServiceHelper MUTI_SEVICEHELPER = new HRBaseServiceHelper("wtpm_multicard");

    /**
     * 单次打卡服务帮助类
     */
    private static final HRBaseServiceHelper ONCE_SEVICEHELPER = new HRBaseServiceHelper("wtpm_oncecard");


    /**
     * The specific time and required time come from fields of "entryentity", while the person and
     * shift date come from the card header.
     */
    @Override
    public DynamicObject[] queryEffectiveMutiCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate) {
        QFilter universalQFilter = getUniversalQFilter(attPersonIds, checkBeginDate, checkEndDate);
        return MUTI_SEVICEHELPER.queryOriginalArray(QUERY_FIELD_MUTI, new QFilter[]{universalQFilter});
    }

    /**
     * A single-punch card has no required point, so the query selects the constant -1 as worktime
     * to keep the same column set as the multi-punch query.
     */
    @Override
    public DynamicObject[] queryEffectiveOnceCard(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate) {
        QFilter universalQFilter = getUniversalQFilter(attPersonIds, checkBeginDate, checkEndDate);
        return ONCE_SEVICEHELPER.queryOriginalArray(QUERY_FIELD_ONCE, new QFilter[]{universalQFilter});
    }

    /**
     * 功能描述：通用过滤器
     *
     * @param attPersonIds   人员档案boid
     * @param checkBeginDate 开始时间
     * @param checkEndDate   结束时间
     * @return QFilter
     */
    private QFilter getUniversalQFilter(List<Long> attPersonIds, Date checkBeginDate, Date checkEndDate) {
        QFilter attPersonQFilter;
        // A single id uses "=", while any other size uses "in". A null list also takes the "in"
        // branch.
        if (null != attPersonIds && attPersonIds.size() == 1) {
            attPersonQFilter = new QFilter("attperson", "=", attPersonIds.get(0));
        } else {
            attPersonQFilter = new QFilter("attperson", "in", attPersonIds);
        }
        QFilter shiftDateQFilter;
        // Equal dates give an equality filter, and otherwise the range is inclusive at both ends.
        // Both dates must be non-null for compareTo.
        if (checkBeginDate.compareTo(checkEndDate) == 0) {
            shiftDateQFilter = new QFilter(SHIFTDATE, "=", checkBeginDate);
        } else {
            shiftDateQFilter = new QFilter(SHIFTDATE, ">=", checkBeginDate).and(new QFilter(SHIFTDATE, "<=", checkEndDate));
        }
        // The date and person conditions are joined with AND, so a row must match both.
        return shiftDateQFilter.and(attPersonQFilter);
    }

}
