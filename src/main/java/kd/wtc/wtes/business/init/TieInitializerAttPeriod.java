/*
 * Builds the attendance-period table for the requested people and date window. It first queries
 * each person's attendance periods, then uses the rule ids and file ids found in those periods to
 * load time ascription rules and attendance files. From the raw file rows it collects affiliated
 * admin-org ids and loads every valid version of those orgs. All four lookups are grouped into
 * maps and handed together to AttPeriodTable, returned as a success result under the ATT_PERIOD
 * category.
 */
package kd.wtc.wtes.business.init;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.WTCAttFileService;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.util.AscriptionUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;

public class TieInitializerAttPeriod implements TieParamInitializer{

    private static final Log LOG = LogFactory.getLog(TieInitializerAttPeriod.class);

    @Override
    public InitParamResult init(InitParam initRequest) {
        List<Long> attPersonIds = initRequest.getAttPersonIds();
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        // Duplicate person ids collapse in the set, and the query window is the request's start
        // and end converted to Date.
        queryParam.setAttPersonIdSet(new HashSet<>(attPersonIds));
        queryParam.setStartDate(WTCDateUtils.toDate(initRequest.getStartDate()));
        queryParam.setEndDate(WTCDateUtils.toDate(initRequest.getEndDate()));
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);

        // Grouped per person: people with no period in the window get no key, and each list keeps
        // the query's order.
        Map<Long, List<PerAttPeriod>> map = perAttPeriodList.stream()
            .collect(Collectors.groupingBy(PerAttPeriod::getPersonId));

        // A set, so each ascription rule id is loaded once even when many periods share it.
        Set<Long> timeAscriptionIdSet = perAttPeriodList.stream().map(PerAttPeriod::getMhsa).collect(Collectors.toSet());
        Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap = AscriptionUtils.getTimeAscriptionRuleBoMap(
            timeAscriptionIdSet, initRequest.getStartDate(), initRequest.getEndDate());

        // File ids stay in a list, so a file shared by several periods is passed once per period.
        List<Object> attFileVidList = perAttPeriodList.stream().map(PerAttPeriod::getFileId).collect(Collectors.toList());
        List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, attFileVidList);
        Map<Long, AttFile> attFileMap = Maps.newHashMapWithExpectedSize(attFileDyList.size());
        for (DynamicObject dynamicObject : attFileDyList) {
            AttFile attFile = WTCAttFileService.getAttFile(dynamicObject);
            // Keyed by each returned row's id; if two rows share an id, the later one replaces the
            // earlier.
            attFileMap.put(dynamicObject.getLong("id"), attFile);
        }

        // Org ids are read from the raw file rows rather than from the AttFile models built above.
        Set<Long> affiliateAdminOrgSet = attFileDyList.stream()
            .map(attFile -> attFile.getLong("affiliateadminorg.id")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghr");
        // The base validity filter is narrowed to rows whose boid is one of the collected org ids,
        // so each org can yield several versions.
        QFilter qFilter = WTCHisServiceHelper.validQFilter();
        qFilter.and("boid", "in", affiliateAdminOrgSet);
        // Only id, boid, bsed and bsled are loaded, which are exactly the four keys copied into
        // each version map below.
        DynamicObject[] dys = helper.queryOriginalArray("id, boid, bsed, bsled", new QFilter[] { qFilter });
        // Versions are grouped by boid, e.g. an org with boid 5 and two valid versions becomes 5
        // -> [ {id, boid 5, bsed, bsled}, {id, boid 5, bsed, bsled} ].
        Map<Long, List<Map<String, Object>>> affiliateAdminOrgMap = Arrays.stream(dys)
            .collect(Collectors.groupingBy(dy -> dy.getLong("boid"), Collectors.mapping(dy -> {
                Map<String, Object> adminOrgMap = Maps.newHashMap();
                adminOrgMap.put("id", dy.getLong("id"));
                adminOrgMap.put("boid", dy.getLong("boid"));
                adminOrgMap.put("bsed", dy.getDate("bsed"));
                adminOrgMap.put("bsled", dy.getDate("bsled"));
                return adminOrgMap;
            }, Collectors.toList())));

        return InitParamResult.success(new AttPeriodTable(map, timeAscriptionBoMap, attFileMap, affiliateAdminOrgMap));
    }

    @Override
    public String category() {
        // Category key under which this initializer's result is registered.
        return "ATT_PERIOD";
    }
}
