/*
 * Loads the quota detail adjustments (QT_DETAIL_ADJUST): the approved adjustment records
 * (wtte_quotadetailmdfy) of the subjects' attendance files created in the run's range, each with
 * the adjusted detail bid, method (QTMdfyMethodEnum type), value and create time, and per detail
 * the departure-conversion flag of its latest record.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;

/**
 * <p>TIE模式额度初始化，初始化额度明细的过程调整</p>
 */
public class TieInitDetailAdjustForQuota implements QuotaParamInitializer {

    /**
     * The dotted properties read the ids of the referenced file and detail, which the loop reads
     * back under the same names.
     */
    private static final String QUERY_PROP = "id,attfile.id,qtdetail.id,mdfymethod,mdfyvalue,isdpconvert,createtime";

    private final HRBaseServiceHelper quotaDetailMdfyServiceHelper = new HRBaseServiceHelper("wtte_quotadetailmdfy");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) {
        List<Long> attfileBoidList = new ArrayList<>();
        for (AttPersonRange attPersonRange : initRequest.getAttSubjects()) {
            // File bo ids of every range; duplicates are harmless as they only feed an in filter.
            attfileBoidList.addAll(attPersonRange.getAllFileBoIdList());
        }
        // Creation time lies in the half-open range from the start day to the day after the end
        // day: a record created late on the end day matches, one at the midnight after it does
        // not.
        QFilter[] qFilters = {new QFilter("status", "=", "C"), new QFilter("attfile.id", "in", attfileBoidList),
            new QFilter("createtime", ">=", WTCDateUtils.toDate(initRequest.getStartDate())),
            new QFilter("createtime", "<", WTCDateUtils.toDate(initRequest.getEndDate().plusDays(1)))};
        DynamicObject[] dynamicObjects = quotaDetailMdfyServiceHelper.queryOriginalArray(QUERY_PROP, qFilters);
        // Ascending by create time, so later records overwrite earlier ones in the flag map below;
        // a null create time makes the comparator throw NullPointerException.
        Arrays.sort(dynamicObjects, Comparator.comparing(dy -> dy.getDate("createtime")));
        List<QTDetailAdjust> qtDetailAdjusts = new ArrayList<>(dynamicObjects.length);
        Map<Long, Boolean> detailConvertById = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            QTDetailAdjust qtDetailAdjust = new QTDetailAdjust();
            qtDetailAdjust.setId(dynamicObject.getLong("id"));
            qtDetailAdjust.setAttFileBoId(dynamicObject.getLong("attfile.id"));
            qtDetailAdjust.setQtDetailId(dynamicObject.getLong("qtdetail.id"));
            qtDetailAdjust.setMdfyMethod(dynamicObject.getString("mdfymethod"));
            qtDetailAdjust.setMdfyValue(dynamicObject.getBigDecimal("mdfyvalue"));
            qtDetailAdjust.setCreateTime(dynamicObject.getDate("createtime"));
            qtDetailAdjusts.add(qtDetailAdjust);
            // put replaces earlier values, so each detail keeps its latest record's flag: records
            // of one detail created at 9:00 with true and 10:00 with false leave false.
            detailConvertById.put(qtDetailAdjust.getQtDetailId(), dynamicObject.getBoolean("isdpconvert"));
        }
        // Always a success, even when no record matches.
        return QuotaInitParamResult.success(new QTDetailAdjustTable(qtDetailAdjusts, detailConvertById));
    }

    @Override
    public String category() {
        return "QT_DETAIL_ADJUST";
    }
}
