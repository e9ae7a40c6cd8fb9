/*
 * Indexes opening quota detail rows by attendance file BO id and then by quota type id, turning
 * each row into a QuotaDetailAddModel. of reads the rows once, and getModelByBoidAndQuotaTypeId
 * then serves lookups, with an empty list when nothing matches.
 */
package kd.wtc.wtes.business.quota.model;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <p>定额期初数据信息. </p>
 **/
public class QuotaDetailAddData {

    /**
     * 定额期初信息，考勤人模型BID + 定额类型 计算用
     */
    private Map<Long, Map<Long, List <QuotaDetailAddModel>>> quotaDetailAddModelMap;

    /**
     * Private so instances come only from of, which always sets the map.
     */
    private QuotaDetailAddData() {
    }

    /**
     * 初始化接口，提供定额所需数据
     */
    public static QuotaDetailAddData of(DynamicObject[] quotaDetailDys) {
        QuotaDetailAddData detailAddData = new QuotaDetailAddData();
        Map<Long, Map<Long, List<QuotaDetailAddModel>>> quotaDetailAddModelMap = Maps.newHashMapWithExpectedSize(16);
        detailAddData.quotaDetailAddModelMap = quotaDetailAddModelMap;
        // A null or empty array still yields a usable instance whose map is empty rather than
        // null.
        if (quotaDetailDys == null || quotaDetailDys.length == 0) {
            return detailAddData;
        }
        for (DynamicObject quotaDetailDy : quotaDetailDys) {
            Long attfileBoid = quotaDetailDy.getLong("entryentity.attfilebase.boid");
            Long qtTypeId = quotaDetailDy.getLong("entryentity.quotatype.id");
            Map<Long, List<QuotaDetailAddModel>> quotaTypeMap = quotaDetailAddModelMap
                    .computeIfAbsent(attfileBoid, key -> new HashMap<>(16));
            // Rows with the same BO id and quota type pile up in one list in array order; none
            // replaces another.
            List<QuotaDetailAddModel> quotaDetailList = quotaTypeMap.computeIfAbsent(qtTypeId, key -> new ArrayList<>());
            QuotaDetailAddModel model = QuotaDetailAddModel.with()
                    .attFileBoId(attfileBoid)
                    .attFileId(quotaDetailDy.getLong("entryentity.attfilebase.id"))
                    .id(quotaDetailDy.getLong("id"))
                    .qtTypeId(qtTypeId)
                    .geneStartDate(quotaDetailDy.getDate("entryentity.genestartdate"))
                    .value(quotaDetailDy.getBigDecimal("entryentity.value"))
                    .isDpConvert(quotaDetailDy.getBoolean("isdpconvert")).build();
            quotaDetailList.add(model);
        }
        return detailAddData;
    }

    /**
     * 根据考勤人模型BID、定额类型 获取定额详情信息
     *
     * @param attfileBoid 考勤人模型BID
     * @param quotaTypeId 定额类型id
     * @return 定额详情信息
     */
    public List<QuotaDetailAddModel> getModelByBoidAndQuotaTypeId(Long attfileBoid, Long quotaTypeId) {
        // Missing BO id or quota type gives an immutable empty list; otherwise the stored list
        // itself is returned, so changes by the caller alter this index.
        Map<Long, List<QuotaDetailAddModel>> quotaTypeMap = quotaDetailAddModelMap
                .getOrDefault(attfileBoid, Collections.emptyMap());
        return quotaTypeMap.getOrDefault(quotaTypeId, Collections.emptyList());
    }

    /**
     * Returns the internal nested map itself, not a copy.
     */
    public Map<Long, Map<Long, List<QuotaDetailAddModel>>> getQuotaDetailAddModelMap() {
        return quotaDetailAddModelMap;
    }
}
