/* Stand-in for the quota module's line-detail storage (can't be had): keeps line details in memory by bid; loadPoolBatch groups the stored details of the given files and quota types into pools (the date filter is not applied yet). */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {

    private static final Map<Long, QTLineDetail> STORE = new LinkedHashMap<>(16);

    private QTLineDetailDBService() {
    }

    public static synchronized void save(Collection<QTLineDetail> details) {
        for (QTLineDetail detail : details) {
            STORE.put(detail.getBid(), detail);
        }
    }

    public static synchronized List<QTPool> loadPoolBatch(Set<Long> attFileBoIds, List<Long> qtTypeIds, QFilter filter) {
        Map<Long, List<QTLineDetail>> byFile = STORE.values().stream()
                .filter(detail -> attFileBoIds.contains(detail.getAttFileBoId()))
                .filter(detail -> qtTypeIds == null || qtTypeIds.isEmpty() || qtTypeIds.contains(detail.getQtTypeId()))
                .collect(Collectors.groupingBy(QTLineDetail::getAttFileBoId, LinkedHashMap::new, Collectors.toList()));
        List<QTPool> pools = new ArrayList<>(byFile.size());
        byFile.forEach((boId, details) -> pools.add(new QTPool(boId, details)));
        return pools;
    }
}
