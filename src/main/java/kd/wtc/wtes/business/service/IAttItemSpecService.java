/*
 * Supplies the attendance item versions valid within a date range. AttItemSpecServiceImpl
 * implements it.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.model.AttItemSpec;

public interface IAttItemSpecService {

    List<AttItemSpec> listValidHisVersionsInRangeDate(LocalDate fromDate, LocalDate toDate);
}
