/*
 * Quota cycles and the stored attendance records they cover (QT_ATT_RECORD_DETAIL). Runs after
 * ATT_FILE and ATT_PERINFO: the cycle sets (wtp_qtcycleset: id, cycletype, cyclelength) and cycle
 * date sets (wtp_qtcycledateset: id, cycrefdate.id, startmonth, startday) named by the generation
 * configs of the files' quota rules are loaded, QuotaCycSetData works out each file's cycles per
 * quota type and they are set on the subjects' file intervals (typeCircleMap, read by the lines and
 * the circle validator). The holder keeps the cycle sets, the window the cycles span and the stored
 * day values of the generation configs' attendance items and of the use configs' used items (the
 * leave the daily run stored).
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycSetData;

/**
 * Reads ATT_FILE from the init params, so it needs that category loaded first; without it, the
 * first file interval lookup meets a null cabinet and throws NullPointerException.
 */
public class TieInitCycleSetForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        Set<Long> cycSetIds = new HashSet<>();
        Set<Long> cycDateSetIds = new HashSet<>();
        for (AttPersonRange subject : initRequest.getAttSubjects()) {
            for (AttFileInfo fileInfo : subject.getAttFileInfoList()) {
                // Each file interval is judged at its own end date: the file model, quota scheme,
                // rule version and generation config version are those in force on that day.
                LocalDate endDate = WTCDateUtils.toLocalDate(fileInfo.getEndDate());
                AttFileModel fileModel = attFileCabinet.getByAttPersonIdAndDate(subject.getPersonId(), endDate);
                QTScheme qtScheme = fileModel == null ? null : fileModel.getAttQtPackage(endDate);
                QTRule qtRule = qtScheme == null || qtScheme.getQtRule() == null ? null : qtScheme.getQtRule().getVersionByDate(endDate);
                // An interval without a file model, scheme, rule or rule version on that date
                // contributes no ids.
                if (qtRule == null) {
                    continue;
                }
                for (QTCalRule calRule : qtRule.getQtRules()) {
                    QTGenConfig genConfig = calRule.getGenConfig() == null ? null : calRule.getGenConfig().getVersionByDate(endDate);
                    if (genConfig != null) {
                        // The sets keep each cycle set and date set id once, however many rules
                        // name it.
                        cycSetIds.add(genConfig.getCycSet());
                        cycDateSetIds.add(genConfig.getCycDateSet());
                    }
                }
            }
        }
        Map<Long, DynamicObject> cycSetMap = byId("wtp_qtcycleset", cycSetIds);
        Map<Long, DynamicObject> cycDateSetMap = byId("wtp_qtcycledateset", cycDateSetIds);

        // 键为 档案bo_额度类型
        Map<String, QuotaCycInfo> cycInfoMap = QuotaCycSetData.of(initRequest, cycSetMap, cycDateSetMap).getCycSetDataNew();
        Date cycMinDate = null;
        Date cycMaxDate = null;
        Set<Long> attItems = new HashSet<>();
        for (AttPersonRange subject : initRequest.getAttSubjects()) {
            for (AttFileInfo fileInfo : subject.getAttFileInfoList()) {
                // A fresh map per file interval, so a file with no cycles gets an empty map, never
                // null.
                Map<Long, QuotaCycInfo> typeCircleMap = new HashMap<>(4);
                for (Map.Entry<String, QuotaCycInfo> entry : cycInfoMap.entrySet()) {
                    // Keys are split by QuotaCycSetData; an entry goes to this interval when its
                    // first part equals the interval's file bo id, and is then keyed by quota type
                    // alone.
                    if (QuotaCycSetData.getPersonId(entry.getKey()) == fileInfo.getAttFileBaseBoId()) {
                        typeCircleMap.put(QuotaCycSetData.getQtTypeId(entry.getKey()), entry.getValue());
                    }
                }
                fileInfo.setTypeCircleMap(typeCircleMap);
            }
        }
        // Gathers the enjoy, usable and, where a use config exists, use-duration item ids of every
        // cycle, plus the span of all rest periods.
        for (QuotaCycInfo cycInfo : cycInfoMap.values()) {
            attItems.add(cycInfo.getEnjoyAttItem());
            attItems.add(cycInfo.getUsableAttItem());
            if (cycInfo.getUseConfig() != null) {
                attItems.add(cycInfo.getUseConfig().getUseDuration());
            }
            List<CircleRestVo> restVos = cycInfo.getRestVos();
            if (restVos == null) {
                continue;
            }
            for (CircleRestVo restVo : restVos) {
                // Running min of starts and max of ends: rest periods from day 10 to 40 and from
                // day 5 to 30 give a window from day 5 to day 40.
                cycMinDate = cycMinDate == null || restVo.getStartDate().before(cycMinDate) ? restVo.getStartDate() : cycMinDate;
                cycMaxDate = cycMaxDate == null || restVo.getEndDate().after(cycMaxDate) ? restVo.getEndDate() : cycMaxDate;
            }
        }
        // Id 0 is dropped so it is not passed on to the record load.
        attItems.remove(0L);

        AttRecordDetailHolder holder = new AttRecordDetailHolder();
        holder.setCycSetMap(cycSetMap);
        // Both bounds stay null when no cycle has rest periods.
        holder.setCycMinDate(cycMinDate);
        holder.setCycMaxDate(cycMaxDate);
        // The holder already carries the cycle sets and window when handed to
        // TieInitializerAttRecordDetailForQuota.of, and the table that doInit returns is set on
        // that same holder.
        holder.setAttRecordDetailTable(TieInitializerAttRecordDetailForQuota.of(attItems, holder, initRequest).doInit());
        return QuotaInitParamResult.success(holder);
    }

    private static Map<Long, DynamicObject> byId(String entity, Set<Long> ids) {
        // No ids means no query; an empty mutable map is returned.
        if (ids.isEmpty()) {
            return new HashMap<>(0);
        }
        // Rows are keyed by their id column; Collectors.toMap throws IllegalStateException should
        // two rows share one id.
        return Arrays.stream(new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)}))
                .collect(Collectors.toMap(row -> row.getLong("id"), Function.identity()));
    }

    @Override
    public String category() {
        return "QT_ATT_RECORD_DETAIL";
    }
}
