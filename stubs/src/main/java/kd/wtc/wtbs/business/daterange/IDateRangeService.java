/* Stand-in for the sibling module's date-range service contract (can't be had): whether a day (date type, date attribute, shift off) meets a date-range condition. */
package kd.wtc.wtbs.business.daterange;

import kd.wtc.wtbs.business.daterange.access.AccessDto;

public interface IDateRangeService {

    Boolean isSatisfyDateRange(long dateTypeId, String dateAttribute, boolean off, AccessDto accessDto);
}
