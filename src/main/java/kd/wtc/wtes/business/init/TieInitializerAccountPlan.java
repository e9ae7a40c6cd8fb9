/*
 * Builds the account-plan init result. init reads the plan id from either a quota request or an
 * ordinary accounting request, loads that plan's schemes for the request's date range, and wraps
 * them unchanged in a successful AccountPlanData result. The service comes from the constructor or
 * setter, or defaults to AccountPlanServiceImpl.
 */
package kd.wtc.wtes.business.init;

import java.util.List;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.service.IAccountPlanService;
import kd.wtc.wtes.business.service.impl.AccountPlanServiceImpl;

/**
 * 考勤核算-核算方案初始化及加载
 */
public class TieInitializerAccountPlan implements TieParamInitializer {

    /**
     * 核算方案服务
     */
    protected IAccountPlanService accountPlanService;

    public TieInitializerAccountPlan(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }

    public TieInitializerAccountPlan() {
        this.accountPlanService = new AccountPlanServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        long planId;
        // A QuotaInitParamRequest must hold a QuotaRequestStd and any other InitParam a
        // TieRequest; a mismatch throws ClassCastException.
        if (initRequest instanceof QuotaInitParamRequest) {
            QuotaRequestStd request = (QuotaRequestStd) initRequest.getRequest();
            planId = request.getPlanId();
        } else {
            TieRequest tieRequest = (TieRequest) initRequest.getRequest();
            planId = tieRequest.getPlanId();
        }
        List<TieScheme> tieSchemeList = accountPlanService.listByAttPersonIdAndRangeDate(initRequest.getStartDate(), initRequest.getEndDate(), planId);

        // This method returns only success results; an empty scheme list is still wrapped as it
        // is.
        AccountPlanData accountPlanData = AccountPlanData.of(tieSchemeList);
        return InitParamResult.success(accountPlanData);
    }

    @Override
    public String category() {
        return "ACCOUNT_PLAN";
    }

    public void setAccountPlanService(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }
}
