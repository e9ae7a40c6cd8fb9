/*
 * Bridges this module's IAttPersonInfoService to the shared AttendPersonServiceImpl singleton,
 * which does every query. One method forwards person IDs and a LocalDate range to fetch history
 * records. The other queries person DynamicObjects by ID with the caller's property list and turns
 * each row into an EffectAttendPersonInfo. It reads id, entrydate, lastworkdate, hirestartdate and
 * hireenddate from each row, and keys the result by id. The map is built with Collectors.toMap, so
 * two rows with the same id make it throw IllegalStateException instead of overwriting.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.service.IAttPersonInfoService;

/**
 * 考勤档案接口实现
 */
public class AttPersonInfoServiceImpl implements IAttPersonInfoService { // NOSONAR


    /**
     * 获取考勤人员在时间范围内的历史档案信息
     *
     * @param attPersionIds 考勤人员ID集合
     * @param fromDate      起始日期
     * @param toDate        终止日期
     * @return 考勤人员历史档案结果
     */
    @Override
    public AttendPersonHisResult getAttendPersonModelResult(List<Long> attPersionIds, LocalDate fromDate, LocalDate toDate) {
        // Both LocalDate bounds go through WTCDateUtils.toDate before the call, because the
        // history query takes java.util.Date. The ID list and the result pass through unchanged.
        // Unlike the account-plan lookup, null dates are not screened here.
        return AttendPersonServiceImpl.getInstance().getHisAttPersonInfo(attPersionIds, WTCDateUtils.toDate(fromDate), WTCDateUtils.toDate(toDate));
    }

    /**
     * 根据人员ID 获取生效信息
     *
     * @param attPersonIds 人员ID集合
     * @param properties   实体属性
     * @return Map<Long, EffectAttendPersonInfo>  人员生效信息
     */
    @Override
    public Map<Long, EffectAttendPersonInfo> getEffectAttendPerson(List<Long> attPersonIds, String properties) {
        // 根据人员ID 获取生效信息
        DynamicObject[] dys = AttendPersonServiceImpl.getInstance().queryAttendPersonByPersonIds(attPersonIds, properties);
        // 返回人员ID与生效信息的映射关系
        return Arrays.stream(dys).map(personDy ->
                        EffectAttendPersonInfo.with()
                                .id(personDy.getLong("id"))
                                .entryDate(personDy.getDate("entrydate"))
                                .lastWorkDate(personDy.getDate("lastworkdate"))
                                .hireStartDate(personDy.getDate("hirestartdate"))
                                .hireEndDate(personDy.getDate("hireenddate"))
                                .build())
                .collect(Collectors.toMap(EffectAttendPersonInfo::getId, personDy -> personDy));
    }



}
