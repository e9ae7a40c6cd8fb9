/*
 * Loads attendance person data: versioned person models for a list of ids over a date range, and
 * effective info per person keyed by id, with the properties to read given as one string.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;

public interface IAttPersonInfoService {

    AttendPersonHisResult getAttendPersonModelResult(List<Long> attPersionIds, LocalDate fromDate, LocalDate toDate);

    Map<Long, EffectAttendPersonInfo> getEffectAttendPerson(List<Long> attPersonIds, String properties);
}
