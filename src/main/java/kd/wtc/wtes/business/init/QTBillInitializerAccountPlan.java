/*
 * Builds the account-plan init result with certain accounting stages stripped out. init picks the
 * plan id from a quota request or an ordinary accounting request and loads the plan's schemes for
 * the date range. It then removes every phase whose type is in the static exclusion set and wraps
 * the filtered schemes in AccountPlanData. The schemes are changed in place before being returned.
 */
package kd.wtc.wtes.business.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.service.IAccountPlanService;
import kd.wtc.wtes.business.service.impl.AccountPlanServiceImpl;

/**
 * 考勤核算-核算方案初始化及加载
 */
public class QTBillInitializerAccountPlan implements TieParamInitializer {

    /**
     * 核算方案服务
     */
    protected IAccountPlanService accountPlanService;

    public QTBillInitializerAccountPlan(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }

    public QTBillInitializerAccountPlan() {
        this.accountPlanService = new AccountPlanServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        long planId;
        // The request object is cast according to the kind of InitParam: a QuotaInitParamRequest
        // must carry a QuotaRequestStd, and anything else a TieRequest, or the cast throws
        // ClassCastException.
        if (initRequest instanceof QuotaInitParamRequest) {
            QuotaRequestStd request = (QuotaRequestStd) initRequest.getRequest();
            planId = request.getPlanId();
        } else {
            TieRequest tieRequest = (TieRequest) initRequest.getRequest();
            planId = tieRequest.getPlanId();
        }
        List<TieScheme> tieSchemeList = accountPlanService.listByAttPersonIdAndRangeDate(initRequest.getStartDate(), initRequest.getEndDate(), planId);

        List<TieScheme> newTieSchemeList = removeTieSchemePhase(tieSchemeList);
        AccountPlanData accountPlanData = AccountPlanData.of(newTieSchemeList);
        return InitParamResult.success(accountPlanData);
    }


    /**
     * Filled by the static block at class load, before any init call can read it; it holds seven
     * stage type ids.
     */
    private static final Set<Long> excludeTiePhaseSet = Sets.newHashSetWithExpectedSize(16);

    /**
     * 需从核算方案中排除的核算阶段
     */
    static {
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1080_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1050_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1120_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1020_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1040_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1060_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1130_S);
    }

    /**
     * Keeps the remaining phases in their original order, e.g. phases of types [PD_1020_S, X,
     * PD_1130_S] become [X]; a null phase type id is not in the set and so is kept.
     */
    private List<TieScheme> removeTieSchemePhase(List<TieScheme> tieSchemeList) {
        for (TieScheme scheme : tieSchemeList) {
            List<TiePhaseConfig> phaseProperties = scheme.getPhaseProperties();
            List<TiePhaseConfig> newPhaseProperties = Lists.newArrayListWithExpectedSize(phaseProperties.size());
            for (TiePhaseConfig phaseProperty : phaseProperties) {
                Long phaseTypeId = phaseProperty.getPhaseTypeId();
                if (excludeTiePhaseSet.contains(phaseTypeId)) {
                    continue;
                }
                newPhaseProperties.add(phaseProperty);
            }
            // Each scheme's phase list is replaced by the filtered copy, so the returned list is
            // the same list with the same scheme objects, now without excluded phases.
            scheme.setPhaseProperties(newPhaseProperties);
            scheme.getPhaseDecisions();
        }
        return tieSchemeList;
    }

    @Override
    public String category() {
        // Same category key as TieInitializerAccountPlan.
        return "ACCOUNT_PLAN";
    }

    public void setAccountPlanService(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }


}
