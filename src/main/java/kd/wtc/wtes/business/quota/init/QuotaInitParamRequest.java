/*
 * Carries one run's input to every quota initializer: the person ranges, the date window, the
 * request and the init-param map that QuotaInitParamLoader fills in place, so
 * TieInitCycleSetForQuota can read ATT_FILE stored by an earlier initializer.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 定额计算的参数初始化入参: 考勤人范围、日期范围、定额请求和已加载的初始化参数
 */
public class QuotaInitParamRequest implements InitParam {
    private final List<AttPersonRange> attSubjects;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final QuotaRequest request;
    private final Map<String, Object> initParams;

    public QuotaInitParamRequest(List<AttPersonRange> attSubjects, LocalDate startDate, LocalDate endDate,
                                 QuotaRequest request, Map<String, Object> initParams) {
        // Null subjects become an immutable empty list, so initializers loop zero times.
        this.attSubjects = attSubjects == null ? Collections.emptyList() : attSubjects;
        this.startDate = startDate;
        this.endDate = endDate;
        this.request = request;
        // A null map becomes an immutable empty map, on which QuotaInitParamLoader's put throws
        // UnsupportedOperationException; loading therefore needs a real map here.
        this.initParams = initParams == null ? Collections.emptyMap() : initParams;
    }

    public List<AttPersonRange> getAttSubjects() {
        return attSubjects;
    }

    /** 各考勤人范围的考勤人id */
    @Override
    public List<Long> getAttPersonIds() {
        // Persons listed in several ranges appear once: ranges of persons 7, 7 and 9 give [7, 9]
        // in first-seen order.
        return attSubjects.stream().map(AttPersonRange::getPersonId).distinct().collect(Collectors.toList());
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
    public QuotaRequest getRequest() {
        return request;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }
}
