/*
 * Final-field holder implementing InitParam for the daily engine. It replaces null collections
 * with empty ones and narrows the request type to TieRequest.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.core.TieRequest;

/**
 * 日计算引擎的参数初始化入参
 */
public class InitParamRequest implements InitParam {
    private final List<Long> attPersonIds;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final TieRequest request;
    private final Map<String, Object> initParams;

    public InitParamRequest(List<Long> attPersonIds, LocalDate startDate, LocalDate endDate, TieRequest request,
                            Map<String, Object> initParams) {
        // A null list becomes an empty list so initializers can iterate without null checks. A
        // non-null list is stored as given, not copied.
        this.attPersonIds = attPersonIds == null ? Collections.emptyList() : attPersonIds;
        // Dates are stored unchecked; a null date or an end before the start passes straight
        // through.
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
        // A null map becomes an empty map, which is immutable, so initializers cannot write into
        // it.
        this.initParams = initParams == null ? Collections.emptyMap() : initParams;
    }

    @Override
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public TieRequest getRequest() {
        // Covariant return, so holders of this class get a TieRequest without a cast.
        return request;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }
}
