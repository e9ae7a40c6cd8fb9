/*
 * Persists one person's daily results and deletes stored results by attendance file and date.
 * Writing one day first clears that file's existing rows for the day through deleteRecords, so
 * re-running a day replaces its rows. The base row is filled with file, person, version, reckoner
 * and the person's attendance period, then saved. Its details are saved after it, each pointing to
 * it through attmain. Deletion always removes details by that link before removing the bases.
 */
package kd.wtc.wtes.business.service.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;

/**
 * 日考勤结果存储: 每个人每天一行考勤记录(wtdtd_attrecordbase), 其下每个考勤项目一行明细(wtdtd_attrecorddetail)
 */
public class AttRecordStoreServiceImpl implements IDataPackageStoreService {
    private static final String BASE_ENTITY = "wtdtd_attrecordbase";
    private static final String DETAIL_ENTITY = "wtdtd_attrecorddetail";
    private static final String ATT_ITEM_ENTITY = "wtbd_attitem";

    /**
     * One helper per entity, created with the service instance and reused on every call.
     */
    private final HRBaseServiceHelper baseHelper = new HRBaseServiceHelper(BASE_ENTITY);
    private final HRBaseServiceHelper detailHelper = new HRBaseServiceHelper(DETAIL_ENTITY);
    private final HRBaseServiceHelper attItemHelper = new HRBaseServiceHelper(ATT_ITEM_ENTITY);

    /**
     * 保存一个人一天的结果: 先删除该档案当天已有的记录, 再写入记录及其明细
     */
    @Override
    public void store(DataPackageStd dataPackage, List<AttRecordModel> records, TieRequest request) {
        // The date is converted once and used for the delete filter, the base and every detail, so
        // all three agree on the day.
        Date ownDate = WTCDateUtils.toDate(dataPackage.getChainDate());
        // Matching the file boid and the exact owndate makes a repeated store of the same day
        // leave a single base row.
        deleteRecords(new QFilter[] {new QFilter("attfileid", "=", dataPackage.getAttFileBoid()),
                new QFilter("owndate", "=", ownDate)});

        DynamicObject base = BusinessDataServiceHelper.newDynamicObject(BASE_ENTITY);
        base.set("attfileid", dataPackage.getAttFileBoid());
        base.set("attfilevid", dataPackage.getAttSubjectEntry().getAttFileVid());
        base.set("attperson", dataPackage.getAttPersonId());
        // 读取方以 personid 取考勤人员
        base.set("personid", dataPackage.getAttPersonId());
        base.set("owndate", ownDate);
        base.set("version", dataPackage.getVersion());
        // Without a request, the reckoner is stored as 0.
        base.set("reckoner", request == null ? 0L : request.getCreateUserId());
        // Period fields are filled before the single save of the base.
        setPerAttPeriod(base, dataPackage.getAttPersonId(), ownDate);
        // The base is saved before the details, which refer to it through attmain.
        baseHelper.saveOne(base);

        // One detail per record. An empty records list still saves the base, then saves an empty
        // detail array.
        DynamicObject[] details = new DynamicObject[records.size()];
        for (int i = 0; i < records.size(); i++) {
            details[i] = toDetail(base, records.get(i), ownDate);
        }
        detailHelper.save(details);
    }

    /** 记录所属的个人考勤期间(期间汇总按它归集每天的结果); 当天不在任何期间时不填 */
    private void setPerAttPeriod(DynamicObject base, long attPersonId, Date ownDate) {
        // Start and end are both the record day, so only periods covering that day are returned.
        PerAttPeriodQueryParam param = new PerAttPeriodQueryParam();
        param.setAttPersonIdSet(Collections.singleton(attPersonId));
        param.setStartDate(ownDate);
        param.setEndDate(ownDate);
        List<PerAttPeriod> periods = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(param);
        if (periods.isEmpty()) {
            return;
        }
        // When several periods come back, only the first is used.
        PerAttPeriod period = periods.get(0);
        // attperattperiodid takes the period object's own id, and perattperiodid takes its att
        // period id.
        base.set("attperattperiodid", period.getId());
        base.set("perattperiodid", period.getAttPeriodId());
        base.set("perperiodbegindate", period.getPerAttBeginDate());
        base.set("perperiodenddate", period.getPerAttEndDate());
    }

    /** 明细行: 项目及项目版本以引用行保存(取项目版本的编码、类型、单位、数据类型) */
    private DynamicObject toDetail(DynamicObject base, AttRecordModel record, Date ownDate) {
        // The item version row is loaded once per record, so records of the same item repeat the
        // load.
        DynamicObject attItemVersion = attItemHelper.loadSingle(record.getAttItemVid());
        // Both references are new objects holding the id. Fields are copied in only when the
        // version row exists; otherwise attitemtype below ends up null.
        DynamicObject attItem = BusinessDataServiceHelper.newDynamicObject(ATT_ITEM_ENTITY);
        attItem.set("id", record.getAttItemId());
        DynamicObject attItemV = BusinessDataServiceHelper.newDynamicObject(ATT_ITEM_ENTITY);
        attItemV.set("id", record.getAttItemVid());
        if (attItemVersion != null) {
            attItem.set("number", attItemVersion.getString("number"));
            attItem.set("itemtype", attItemVersion.getString("itemtype"));
            attItemV.set("number", attItemVersion.getString("number"));
            attItemV.set("unit", attItemVersion.getString("unit"));
            attItemV.set("datatype", attItemVersion.getString("datatype"));
        }

        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject(DETAIL_ENTITY);
        detail.set("attmain", base);
        detail.set("owndate", ownDate);
        detail.set("attitemid", attItem);
        detail.set("attitemvid", attItemV);
        detail.set("attitemtype", attItem.getString("itemtype"));
        // The same value goes into value and valuelong, while valuesecond takes
        // getValueSecondDecimal.
        detail.set("value", record.getValue());
        detail.set("valuesecond", record.getValueSecondDecimal());
        detail.set("valuelong", record.getValue());
        return detail;
    }

    /**
     * 删除考勤档案在出错日期(含)之后的记录及其明细
     */
    @Override
    public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
        // Using '>=' includes errorDate itself.
        deleteRecords(new QFilter[] {new QFilter("attfileid", "=", attFileBoId), new QFilter("owndate", ">=", errorDate)});
    }

    private void deleteRecords(QFilter[] baseFilters) {
        // Only ids are queried, since the deletes need nothing else.
        DynamicObject[] bases = baseHelper.queryOriginalArray("id", baseFilters);
        // With no matching base, no delete call is made.
        if (bases.length == 0) {
            return;
        }
        Object[] baseIds = Arrays.stream(bases).map(base -> base.getLong("id")).toArray();
        // Details are deleted first through their attmain link, so no detail is left pointing at a
        // removed base.
        detailHelper.deleteByFilter(new QFilter[] {new QFilter("attmain.id", "in", baseIds)});
        baseHelper.delete(baseIds);
    }
}
