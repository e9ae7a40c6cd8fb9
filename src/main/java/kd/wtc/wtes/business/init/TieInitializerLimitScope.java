/*
 * Loads the attendance-file versions of the requested people that overlap the requested date
 * range. Each version becomes an AttfileLimitScope holding its org and affiliated admin org
 * values, which the limit conditions compare against. The result is a map from file version id to
 * that scope, labelled LIMIT_SCOPE.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 考勤核算-档案适用范围初始化: 人员在日期范围内有效的考勤档案版本(wtp_attfilebase: id, org.id, affiliateadminorg.id)
 * -> 规则限定条件比对的档案取值(org, affiliateadminorg)
 */
public class TieInitializerLimitScope implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // A version overlaps the range when it starts no later than the end date and ends no
        // earlier than the start date. For a range of day 10 to day 20, a version running from day
        // 1 to day 12 qualifies, while one ending on day 9 does not.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id,org.id,affiliateadminorg.id",
                new QFilter[] {new QFilter("attperson.id", "in", initRequest.getAttPersonIds()),
                        new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate)), new QFilter("bsled", ">=", WTCDateUtils.toDate(startDate))});
        Map<Long, AttfileLimitScope> limitScopeMap = new HashMap<>(attFiles.length);
        for (DynamicObject file : attFiles) {
            // The keys org and affiliateadminorg are the attribute names used for matching;
            // capacity 4 suits the two entries.
            Map<String, Object> values = new HashMap<>(4);
            values.put("org", file.getLong("org.id"));
            values.put("affiliateadminorg", file.getLong("affiliateadminorg.id"));
            // The map is keyed by version id, so several versions of one person each get their own
            // entry.
            limitScopeMap.put(file.getLong("id"), new AttfileLimitScope(file.getLong("id"), values));
        }
        return InitParamResult.success(limitScopeMap);
    }

    @Override
    public String category() {
        return "LIMIT_SCOPE";
    }
}
