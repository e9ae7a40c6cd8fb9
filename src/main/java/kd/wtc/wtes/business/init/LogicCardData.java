/*
 * Loads a batch's effective punch cards once and serves them by person and day. The constructor
 * queries both multi-card and once-card records for the given persons over the request's date
 * range. It then folds each record into a two-level cache keyed by person id and shift-belong
 * date. getByAttPersonIdAndDate only reads that cache, so no query happens after construction.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.service.ILogicCardQueryService;
import kd.wtc.wtes.business.service.LogicCardQueryServiceImpl;

/**
 * 有效打卡
 */

public class LogicCardData {


    Log logger = LogFactory.getLog(LogicCardData.class);
    /**
     * kv 缓存结构的key，以人员id为主键
     */
    public static final String KEY_ATT_PERSON = "attperson";

    public static final String KEY_SPECIFIC_TIME = "specifictime";
    /**
     * kv 缓存结构的缓存
     */
    private Map<Long, Map<LocalDate, List<LogicCard>>> cache = new HashMap<>();


    public LogicCardData(InitParam initRequest) {
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        ILogicCardQueryService logicCardQueryService = new LogicCardQueryServiceImpl();
        DynamicObject[] mutiCardDyns = logicCardQueryService.queryEffectiveMutiCard(attPersonIds, WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate));
        DynamicObject[] onceCardDyns = logicCardQueryService.queryEffectiveOnceCard(attPersonIds, WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate));
        // Multi cards are cached before once cards, so for a given person and date the multi-card
        // entries come first in the list.
        cacheEffectiveCardByDynamicObjects(mutiCardDyns);
        cacheEffectiveCardByDynamicObjects(onceCardDyns);
    }

    /**
     * 缓存结构的key ， 人id ，班次归属日期
     */
    private void cacheEffectiveCardByDynamicObjects(DynamicObject[] dynamicObjects){
        for (DynamicObject dynamicObject : dynamicObjects) {
            Date effectiveCardPoint = dynamicObject.getDate(KEY_SPECIFIC_TIME);
            // Records without an actual punch time are skipped entirely and never create a person
            // or date entry.
            if(effectiveCardPoint == null){
                continue;
            }
            Long personId = dynamicObject.getLong(KEY_ATT_PERSON + ".id");
            Map<LocalDate, List<LogicCard>> dateMap = cache.get(personId);
            // The maps and list are fetched or created and then put back each time, so the first
            // record for a person or date creates the entry and later ones append to it.
            if(null == dateMap){
                dateMap = new HashMap<>(16);
            }
            Date finalCheckDate = dynamicObject.getDate("shiftbelongdate");
            LocalDate finalCheckLocalDate = WTCDateUtils.toLocalDate(finalCheckDate);
            List<LogicCard> effectiveCarList = dateMap.get(finalCheckLocalDate);
            if(effectiveCarList == null){
                effectiveCarList = new ArrayList<>(10);
            }
            Date worktime = dynamicObject.getDate("worktime");
            LocalDateTime cardPointSupposed = WTCDateUtils.toLocalDateTime(worktime);
            long timeZoneId = dynamicObject.getLong("timezone");
            int timeDiff = dynamicObject.getInt("timeDif");
            // Each card keeps the actual punch time, the scheduled work time, the time zone id and
            // the time difference read from the record.
            effectiveCarList.add(new LogicCard(personId, WTCDateUtils.toLocalDateTime(effectiveCardPoint), cardPointSupposed, timeZoneId, timeDiff));
            dateMap.put(finalCheckLocalDate, effectiveCarList);
            cache.put(personId, dateMap);
        }
    }

    /**
     * 传入人员id和日期，返回缓存结构中的有效打卡
     * @param attPersonId 人员id
     * @param inDate 班次归属日期
     */
    public List<LogicCard> getByAttPersonIdAndDate(long attPersonId, LocalDate inDate){
        logger.debug("LogicCardData input: attpersonId{}，inDate{}",attPersonId,inDate);
        Map<LocalDate, List<LogicCard>> localDateListMap = cache.get(attPersonId);
        if(null == localDateListMap){
            // Unknown persons and unknown dates both yield an empty immutable list rather than
            // null.
            return Collections.emptyList();
        }
        return localDateListMap.getOrDefault(inDate, Collections.emptyList());
    }

    public Map<Long, Map<LocalDate, List<LogicCard>>> getCache() {
        return cache;
    }
}
