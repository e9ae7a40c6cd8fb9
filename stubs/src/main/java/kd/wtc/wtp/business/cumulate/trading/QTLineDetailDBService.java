/* Stand-in for the quota module's line-detail storage (can't be had): keeps line details as rows of wtp_qtlinedetail in the in-memory data layer (bid, attfile, attfilev, qttype, source, manual-grant id, cycle set and period, use dates and the gen/usable/used/freeze values); loadPoolBatch groups the stored details of the given files and quota types into pools (the date filter is not applied yet). */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {

    private static final String ENTITY = "wtp_qtlinedetail";

    private QTLineDetailDBService() {
    }

    public static synchronized void save(Collection<QTLineDetail> details) {
        List<DynamicObject> rows = new ArrayList<>(details.size());
        for (QTLineDetail detail : details) {
            DynamicObject row = new DynamicObject(DataStore.type(ENTITY));
            row.set("id", detail.getBid());
            row.set("bid", detail.getBid());
            row.set("attfile", detail.getAttFileBoId());
            row.set("attfilev", detail.getAttFileVid());
            row.set("qttype", detail.getQtTypeId());
            row.set("source", detail.getSource());
            row.set("qtdetailaddid", detail.getQtDetailAddId());
            row.set("pcycleid", detail.getpCycleId());
            row.set("periodnum", detail.getPeriodNum());
            row.set("usestartdate", detail.getUseStartDate());
            row.set("useenddate", detail.getUseEndDate());
            row.set("genvalue", detail.getGenValue());
            row.set("usablevalue", detail.getUsableValue());
            row.set("usedvalue", detail.getUsedValue());
            row.set("freezevalue", detail.getFreezeValue());
            rows.add(row);
        }
        DataStore.save(ENTITY, rows);
    }

    public static synchronized List<QTPool> loadPoolBatch(Set<Long> attFileBoIds, List<Long> qtTypeIds, QFilter filter) {
        QFilter byType = qtTypeIds == null || qtTypeIds.isEmpty() ? null : new QFilter("qttype", "in", qtTypeIds);
        Map<Long, List<QTLineDetail>> byFile = new LinkedHashMap<>();
        for (DynamicObject row : DataStore.load(ENTITY, new QFilter[] {new QFilter("attfile", "in", attFileBoIds), byType})) {
            QTLineDetail detail = new QTLineDetail();
            detail.setId(row.getLong("bid"));
            detail.setBid(row.getLong("bid"));
            detail.setAttFileBoId(row.getLong("attfile"));
            detail.setAttFileVid(row.getLong("attfilev"));
            detail.setQtTypeId(row.getLong("qttype"));
            detail.setSource(row.getString("source"));
            detail.setQtDetailAddId(row.getLong("qtdetailaddid"));
            detail.setpCycleId(row.getLong("pcycleid"));
            detail.setPeriodNum(row.getInt("periodnum"));
            detail.setUseStartDate(row.getDate("usestartdate"));
            detail.setUseEndDate(row.getDate("useenddate"));
            detail.setGenValue(value(row, "genvalue"));
            detail.setUsableValue(value(row, "usablevalue"));
            detail.setUsedValue(value(row, "usedvalue"));
            detail.setFreezeValue(value(row, "freezevalue"));
            byFile.computeIfAbsent(detail.getAttFileBoId(), boId -> new ArrayList<>()).add(detail);
        }
        List<QTPool> pools = new ArrayList<>(byFile.size());
        byFile.forEach((boId, details) -> pools.add(new QTPool(boId, details)));
        return pools;
    }

    private static BigDecimal value(DynamicObject row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }
}
