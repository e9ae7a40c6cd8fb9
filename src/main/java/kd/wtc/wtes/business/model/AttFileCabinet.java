/*
 * Looks up versions of attendance file models per file id and date. A single map, supplied by the
 * constructor, links each file id to a list of time sequences. The date lookup asks each sequence
 * in list order for its version on the date. It keeps the first version whose end date is not
 * before that date. The overload with a bid adds a bid match to that check and falls back to the
 * plain lookup when the bid is null.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

/**
 * 考勤档案集合
 */
public class AttFileCabinet {

    /**
     * <p>考勤档案时间序列</p>
     * <p>key：考勤档案id</p>
     * <p>value：考勤档案的时间序列集合</p>
     */
    private Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap;

    /**
     * 根据考勤档案查询对应的 时间序列对象集合
     *
     * @param attPersonId 考勤档案id
     * @return 时间序列对象集合，无数据时为空集合
     */
    public List<TimeSeqBo<AttFileModel>> getByAttPersonId(long attPersonId) {
        // For an unknown id, a new empty list is returned but not put in the map, so adding to it
        // changes nothing stored.
        return attFileTimeSeqBoMap.getOrDefault(attPersonId, new ArrayList<>());
    }

    /**
     * 根据考勤档案和日期获取档案模型
     *
     * @param attPersonId 考勤档案id
     * @param inDate 日期
     * @return 该日期有效的档案模型，无则为null
     */
    public AttFileModel getByAttPersonIdAndDate(long attPersonId, LocalDate inDate) {
        List<TimeSeqBo<AttFileModel>> attFileBoList = getByAttPersonId(attPersonId);
        AttFileModel result = null;
        // List order decides the result: the first sequence that passes the check wins, and later
        // ones are not consulted.
        for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
            result = attFileModelTimeSeqBo.getVersionByDate(inDate);
            // An end date equal to inDate passes because compareTo returns 0; a returned version
            // whose end date is earlier is skipped.
            if (null != result && result.getEndDate().compareTo(inDate) >= 0) {
                return result;
            }
            // Cleared so that a rejected version from the last sequence is not returned when
            // nothing matches.
            result = null;
        }
        return result;
    }

    /**
     * 根据考勤档案、日期和bid获取档案模型；boid为null时不按bid过滤
     */
    public AttFileModel getByAttPersonIdAndDate(long attPersonId, LocalDate inDate, Long boid){
        if (boid == null) {
            return getByAttPersonIdAndDate(attPersonId, inDate);
        }

        List<TimeSeqBo<AttFileModel>> attFileBoList = getByAttPersonId(attPersonId);
        AttFileModel result = null;
        for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileBoList) {
            result = attFileModelTimeSeqBo.getVersionByDate(inDate);
            if (null != result && result.getEndDate().compareTo(inDate) >= 0 && result.getBid() == boid) {
                return result;
            }
            result = null;
        }
        return result;
    }

    /**
     * The map is kept as given, not copied, so the caller's later changes to it show up in
     * lookups.
     */
    public AttFileCabinet(Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        this.attFileTimeSeqBoMap = attFileTimeSeqBoMap;
    }

    public AttFileCabinet() {
    }

    public Map<Long, List<TimeSeqBo<AttFileModel>>> getAttFileTimeSeqBoMap() {
        return attFileTimeSeqBoMap;
    }
}
