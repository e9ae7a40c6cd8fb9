/*
 * Indexes quota pools by attendance file id once, then answers lookups against that index. A
 * lookup returns either all pools of a file or the line details of a file, narrowed by quota type
 * and optionally by period number. Only of() builds the index, by grouping the pools it is given.
 * The detail lookups scan every pool of the file on each call.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度池查询工具类
 */

public class QTPoolHolder {

    private Map<Long, List<QTPool>> qtPoolMap = new HashMap<>();

    public static QTPoolHolder of(List<QTPool> qtPools){
        QTPoolHolder qtPoolHolder = new QTPoolHolder();
        // A null or empty list yields a holder with an empty map, so every later lookup finds
        // nothing.
        if(WTCCollections.isEmpty(qtPools)){
            return qtPoolHolder;
        }

        // groupingBy throws NullPointerException if any pool returns a null file id.
        qtPoolHolder.qtPoolMap = qtPools.stream().collect(Collectors.groupingBy(QTPool::getAttFileBoId));
        return qtPoolHolder;
    }


    /**
     * 根据考勤档案ID查询额度清单
     */

    public List<QTPool> getQtPoolByFileBoId(Long attFileBoId){

        // Returns null, not an empty list, for an unknown file id, unlike the two overloads below.
        return qtPoolMap.get(attFileBoId);
    }

    /**
     * 根据考勤档案ID和额度类型查询额度明细
     */

    public List<QTLineDetail> getQtPoolByFileBoId(Long attFileBoId, Long qtTypeId){

        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if(WTCCollections.isEmpty(qtPools)){
            return Collections.emptyList();
        }

        // qtTypeId is unboxed, so a null value throws. Example: pools of file 10 holding details
        // of types 1, 2 and 1 give two details for type 1.
        List<QTLineDetail> lineDetails = qtPools.stream().flatMap(
                q -> q.getLineDetailList().stream()
                        .filter(e ->
                                qtTypeId.longValue() == e.getQtTypeId()
                        )
        ).collect(Collectors.toList());

        // An empty match comes back as the shared immutable empty list, so callers must not add to
        // the result.
        if(WTCCollections.isEmpty(lineDetails))
            return Collections.emptyList();

        return lineDetails;
    }

    /**
     * 根据考勤档案ID、期间编号和额度类型查询额度明细
     */
    public List<QTLineDetail> getQtPoolByFileBoId(Long attFileBoId, int periodNum, Long qtTypeId){
        List<QTPool> qtPools = qtPoolMap.get(attFileBoId);
        if(WTCCollections.isEmpty(qtPools)){
            return Collections.emptyList();
        }

        // Both period and type must match. Example: details (period 3, type 1) and (period 4, type
        // 1) give one result for period 3, type 1.
        List<QTLineDetail> lineDetails = qtPools.stream().flatMap(
                q -> q.getLineDetailList().stream()
                        .filter(e ->
                                periodNum == e.getPeriodNum()
                                        && qtTypeId.longValue() == e.getQtTypeId())
        ).collect(Collectors.toList());

        if(WTCCollections.isEmpty(lineDetails))
            return Collections.emptyList();

        return lineDetails;
    }
}
