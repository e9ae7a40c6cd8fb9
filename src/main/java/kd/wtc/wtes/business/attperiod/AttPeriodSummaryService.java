/*
 * Contract for batch attendance period summarization, with a shared helper that resolves each
 * summary request's requested period ids into their period objects, collected into one map for
 * implementations to iterate.
 */
package kd.wtc.wtes.business.attperiod;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @describe: 考勤期间合计值处理服务
 */
public interface AttPeriodSummaryService {

    /**
     * 考勤期间汇总计算-批量。
     * @param callbackEvent 引擎回调事件
     * @param version 版本号
     * @param attPeriodTable 考勤期间表
     * @param summaryRequestList 考勤期间汇总请求
     * @param splitModelList 考勤期间汇总数据
     * @return 考勤期间合计值
     */
    AttPeriodSpliteModel sumBatch(TieEngineCallbackEvent callbackEvent,String version,AttPeriodTable attPeriodTable, List<AttPeriodSummaryRequest> summaryRequestList,List<AttPeriodSpliteModel> splitModelList);


    /**
     * 获取查询考勤期间
     */
    default Map<String, PerAttPeriod> perAttPeriodMap(List<AttPeriodSummaryRequest> attPeriodSummaryRequestList){
        // Keyed by period id across all requests, so a later request's period replaces an earlier
        // one with the same id.
        Map<String, PerAttPeriod> perAttPeriodAllMap = Maps.newHashMapWithExpectedSize(16);
        // An empty request list returns an immutable empty map instead of the map created above.
        if(CollectionUtils.isEmpty(attPeriodSummaryRequestList)){
            return Collections.emptyMap();
        }

        for(AttPeriodSummaryRequest attPeriodSummaryRequest : attPeriodSummaryRequestList){
            List<String> attPeriodIds = attPeriodSummaryRequest.getAttPeriodIds();
            // A request with no ids or no period map adds nothing, and an id with no period in its
            // own request's map is left out.
            if(CollectionUtils.isEmpty(attPeriodIds)){
                continue;
            }
            Map<String, PerAttPeriod> perAttPeriodMap = attPeriodSummaryRequest.getPerAttPeriodMap();

            if(CollectionUtils.isEmpty(perAttPeriodMap)){
                continue;
            }

            for(String attPeriodId : attPeriodIds){
                PerAttPeriod perAttPeriod  = perAttPeriodMap.get(attPeriodId);
                if(perAttPeriod != null){
                    perAttPeriodAllMap.put(attPeriodId,perAttPeriod);
                }
            }
        }
        return perAttPeriodAllMap;
    }
}
