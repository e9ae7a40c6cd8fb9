/*
 * Stores the quota item values of each committed chain package as wtte_quotadetail rows (id, bid =
 * the quota line detail, version, type = QuotaAttItemType code, qttype, attitem, value, attfile,
 * attperson, periodnum, ruleentity = the entity of the node's first evaluation rule); QuotaRunTimeCache.flushDb links the rows to their line details by bid
 * and version. Empty packages store nothing.
 */
package kd.wtc.wtes.business.quota.drouter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;

public class QuotaDetailStoreRouter<T extends IQuotaDataNode<T>> implements QuotaDataPackageRouter<T> {

    private static final String ENTITY = "wtte_quotadetail";

    @Override
    public void commit(QuotaDataPackage<T> dataPackage) {
        if (dataPackage.isEmptyDataPackage()) {
            return;
        }
        List<DynamicObject> rows = new ArrayList<>(dataPackage.getDataNodes().size());
        for (T node : dataPackage.getDataNodes()) {
            if (!(node instanceof QuotaAttItemValue)) {
                continue;
            }
            QuotaAttItemInstance instance = ((QuotaAttItemValue) node).getAttItemInstance();
            List<EvaluationRuleModel> evaluationRules = ((QuotaAttItemValue) node).getEvaluationRule();
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            row.set("id", DB.genLongId(ENTITY));
            row.set("bid", instance.getQtDetailId());
            row.set("version", dataPackage.getVersion());
            row.set("type", instance.getQuotaAttItemType().code);
            row.set("qttype", instance.getQttypeId());
            row.set("attitem", instance.getAttItemSpec() == null ? 0L : instance.getAttItemSpec().getBid());
            row.set("value", instance.getItemValue());
            row.set("attfile", dataPackage.getAttFileInfo().getAttFileBaseBoId());
            row.set("attperson", dataPackage.getAttSubject().getPersonId());
            row.set("periodnum", instance.getPeriodNum());
            row.set("ruleentity", evaluationRules.isEmpty() ? null : evaluationRules.get(0).getEntityNumber());
            rows.add(row);
        }
        new HRBaseServiceHelper(ENTITY).save(rows.toArray(new DynamicObject[0]));
    }

    @Override
    public void close() {
    }
}
