/*
 * Returns the account plans (TieScheme) that take effect within a date range chosen on the page
 * for a given plan Bid. Missing dates are handled here, and the lookup itself is left to
 * AccountSchemeUtil.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.service.IAccountPlanService;
import kd.wtc.wtes.business.util.AccountSchemeUtil;

/**
 * 账户方案相关业务
 */
public class AccountPlanServiceImpl implements IAccountPlanService {


    Log logger = LogFactory.getLog(AccountPlanServiceImpl.class);

    /**
     * 根据账户方案 和 界面选择的时间范围 选择出时间范围内所有生效的账户方案
     *
     * @param fromDate        界面选择的起始时间
     * @param toDate          界面选择的终止时间
     * @param accountPlanBid  账户方案Bid
     * @return 时间范围内生效的账户方案，起止时间为空时返回空列表
     */
    @Override
    public List<TieScheme> listByAttPersonIdAndRangeDate(LocalDate fromDate, LocalDate toDate, Long accountPlanBid) {
        // If either bound is missing, the call is logged at debug level with all three inputs and
        // an immutable empty list comes back, so the util never sees a partial range. A null
        // accountPlanBid is not checked here.
        if(fromDate == null || toDate == null ){
            logger.debug("accountPlanServiceImpl listByAttPersonIdAndRangeDate input is null ,fromDate:{} toDate:{}, accountPlanBid = {}",fromDate,toDate,accountPlanBid);
            return Collections.emptyList();
        }
        return AccountSchemeUtil.listByAttPersonIdAndRangeDate(fromDate,toDate,accountPlanBid);
    }





}
