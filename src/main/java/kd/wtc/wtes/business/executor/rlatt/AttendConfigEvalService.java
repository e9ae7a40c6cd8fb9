/*
 * Decides from a shift table's roster whether a date counts as an attendance day and fills its
 * should-attend hours and days. getAttendInfo copies the file bid and date into a new response,
 * then checkRoster sets the flag and values from the roster and shift. With no roster for the date
 * the response is marked as not an attendance day and its hour and day values are left unset.
 */
package kd.wtc.wtes.business.executor.rlatt;

import java.math.BigDecimal;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attconfig.AttendConfigQuery;
import kd.wtc.wtes.business.model.attconfig.AttendConfigResp;

/**
 * 考勤配置计算
 *
 */
public class AttendConfigEvalService {
    private static final Log LOG = LogFactory.getLog(AttendConfigEvalService.class);
    /**
     * Date range checks go through this instance, created once per service object.
     */
    private IDateRangeService dateRangeService = new DateRangeServiceImpl();

    /**
     * 根据查询参数计算考勤信息
     *
     * @param query 查询参数
     * @return 考勤信息
     */
    public AttendConfigResp getAttendInfo(AttendConfigQuery query) {
        LOG.debug("AttendConfigQuery{boid={},queryDate={}}", query.getBoId(), query.getQueryDate());
        AttendConfigResp resp = new AttendConfigResp();
        resp.setBoId(query.getBoId());
        resp.setDate(query.getQueryDate());
        //出勤日期范围条件
        AccessDto condition = query.getAttendConfig().getAccessDto();
        ShiftTableSingle shiftTableSingle = query.getShiftTableSingle();
        Roster roster = shiftTableSingle.getRoster(query.getQueryDate());
        //校验日期范围
        checkRoster(roster, condition, shiftTableSingle.getShiftSpec(query.getQueryDate()), resp);
        return resp;
    }


    /**
     * 根据排班作日期出勤规则校验
     *
     * @param roster    排班
     * @param accessDto 日期范围条件
     * @param shiftSpec 班次
     * @param resp      查询结果
     */
    private void checkRoster(Roster roster, AccessDto accessDto, ShiftSpec shiftSpec, AttendConfigResp resp) {
        if (roster != null) {
            LOG.debug("AttendConfigEvalService_checkRoster roster_date ={},roster_id ={}", roster.getRosterDate(),roster.getId());
            //时间范围
            Boolean satisfyDateRange = dateRangeService.isSatisfyDateRange(roster.getDateType().getId(), roster.getDateAttribute().getCode(), roster.getShiftSpec().isOff(), accessDto);
            resp.setIfAttendDay(satisfyDateRange);
            // Off shifts flagged getOffNonPlan get zero hours and days; other shifts take standard
            // time and the middle rule's all-day value, whatever the date range result.
            if (shiftSpec.isOff() && shiftSpec.getOffNonPlan()) {
                resp.setAttendHour(BigDecimal.ZERO);
                resp.setAttendDay(BigDecimal.ZERO);
            } else {
                // 应出勤时长
                resp.setAttendHour(BigDecimal.valueOf(shiftSpec.getStandardTime().intValue()));
                // 应出勤天数
                resp.setAttendDay(shiftSpec.getShiftMiddleRule().getAllday());
            }
        } else {
            resp.setIfAttendDay(false);
        }
    }

}
