/*
 * Decides whether vacation bill calculation has to run, with two separate checks. One looks at a
 * data package: does any time bucket stored under a preset accounting step carry a vacation tag?
 * The other looks at a single attendance record: is its attendance item among the result ids of
 * the vacation calculation rules that apply to the file on the given date? Both checks rely on the
 * VaBillCalService bean, which supplies the accounting stage and the rule lookup.
 */
package kd.wtc.wtes.business.billcal.va;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.enums.AccountStepEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * description: vacation bill cal service filter
 */
public class VaBillCalFilterService {

    private VaBillCalService vaBillCalService;

    public VaBillCalFilterService(){
        // The service is looked up once, when the object is built, and then reused by both filter
        // methods.
        vaBillCalService = WTCAppContextHelper.getBean(VaBillCalService.class);
    }

    /**
     * 1.判断考勤数据中是否存在休假时段，如果存在则返回true，否则返回false
     */
    public boolean filterDataPackage(DataPackageStd dataPackage){
        AccountStepEnum vaStep = AccountStepEnum.from(PreDataAccountSteps.PD_LE_1010_S);
        // Nodes are taken for the service's accounting stage and the step's code; an empty or null
        // list makes the method return false.
        List<TieDataNodeStd> paramDataNodes = dataPackage.getDataNodesByStepNumber(vaBillCalService.getAccountStage(), vaStep.getCode());
        if (CollectionUtils.isNotEmpty(paramDataNodes)){
            boolean isOnVacation = false;
            for (TieDataNodeStd dataNodeStd : paramDataNodes){
                // Each node under this step is assumed to be a TimeBucketStd; the cast is not
                // checked first.
                TimeBucketStd timeBucket = dataNodeStd.castTo(TimeBucketStd.class);
                AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
                if (attendanceBillTag.isOnVacation()){
                    isOnVacation = true;
                    // One vacation-tagged bucket is enough, so the loop stops at the first one.
                    break;
                }
            }
            return isOnVacation;
        }
        return false;
    }

    /**
     * 2.判断考勤结果是否需要计算销假，如果返回True需要走销假计算，否则不需要
     */
    public boolean filterRecordModel(AttRecordModel recordModel ,AttFileModel attFileModel, LocalDate chainDate, Map<String, Object> initParams){
        Long attItemId = recordModel.getAttItemId();
        // initParams must hold an entry under "LIMIT_SCOPE" of this map type; the cast is
        // unchecked.
        Map<Long, AttfileLimitScope> limitScopeMap = (Map<Long, AttfileLimitScope>)initParams.get("LIMIT_SCOPE");
        Map<Long, VaCalculateRule> ruleEntryMap = vaBillCalService.getVaRuleEntryMap(attFileModel, chainDate, limitScopeMap, initParams);
        Set<Long> resultIds = ruleEntryMap.values().stream().map(VaCalculateRule::getResultId).collect(Collectors.toSet());
        // Example: if the rules give result ids {11, 12} and the record's item id is 12, the
        // result is true; if it is 13, the result is false.
        return resultIds.contains(attItemId);
    }
}
