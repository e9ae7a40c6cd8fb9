/* Stand-in for the sibling module's date-range service (can't be had): a null condition is met by every day; otherwise each given part of the condition must hold. */
package kd.wtc.wtbs.business.daterange;

import kd.wtc.wtbs.business.daterange.access.AccessDto;

public class DateRangeServiceImpl implements IDateRangeService {

    @Override
    public Boolean isSatisfyDateRange(long dateTypeId, String dateAttribute, boolean off, AccessDto accessDto) {
        if (accessDto == null) {
            return true;
        }
        return (accessDto.getDateTypeIds().isEmpty() || accessDto.getDateTypeIds().contains(dateTypeId))
                && (accessDto.getDateAttributes().isEmpty() || accessDto.getDateAttributes().contains(dateAttribute))
                && (accessDto.getOff() == null || accessDto.getOff() == off);
    }
}
