/*
 * Groups period adjustment records by person id once at construction, then answers lookups by
 * person and adjustment type.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 本次计算涉及人员的考勤期间微调记录, 由初始化参数 ATT_RECORD_TRIM 提供
 */
public class AttRecordTrimData {

    /** key: personId */
    private final Map<Long, List<AttRecordAdjust>> personAdjustMap;

    public AttRecordTrimData(List<AttRecordAdjust> attRecordAdjustList) {
        // groupingBy keeps input order within each person. It throws if any record has a null
        // personId, and a null list throws as well.
        this.personAdjustMap = attRecordAdjustList.stream()
                .collect(Collectors.groupingBy(AttRecordAdjust::getPersonId));
    }

    /**
     * 该人员某一微调类型(trim / reset / move)的微调记录, 按原顺序; 没有时为空列表
     */
    public List<AttRecordAdjust> getPeriodAdjustRecords(Long personId, String adjustType) {
        List<AttRecordAdjust> adjusts = personAdjustMap.get(personId);
        if (adjusts == null) {
            return Collections.emptyList();
        }
        // adjustType must not be null, because equals is called on it. A record with a null type
        // never matches.
        return adjusts.stream().filter(adjust -> adjustType.equals(adjust.getAdjustType()))
                .collect(Collectors.toList());
    }
}
