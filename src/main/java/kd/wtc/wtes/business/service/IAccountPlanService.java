/*
 * Lists the schemes of an account plan, identified by its bid, over a date range.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.wtc.wtes.business.core.scheme.TieScheme;

public interface IAccountPlanService {

    List<TieScheme> listByAttPersonIdAndRangeDate(LocalDate fromDate, LocalDate toDate, Long accountPlanBid);
}
