/*
 * Sends each data package of a bill accounting run to vacation-bill calculation and folds the
 * results into a map of bill apply results keyed by id. The engine calls setTieRequest with a
 * BillAccountingRequest first, then commitStd once per package. commitStd gives its init params,
 * request and subject to an inner AttRecordRouter and filters the package for vacation bills. Only
 * when some remain does it build attendance record models and parse them against the request's
 * bill ids.
 */
package kd.wtc.wtes.business.bill;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.billcal.va.VaBillCalFilterService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.drouter.AbstractDataPackageRouterStd;
import kd.wtc.wtes.business.drouter.AttRecordRouter;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class BillAccountingRouter extends AbstractDataPackageRouterStd {
    /**
     * Starts as the caller's map. Each package with vacation bills replaces it with the map
     * returned by parseResults, which receives the current map as input.
     */
    private Map<Long, BillApply> billApplyResMap;

    private BillAccountingRequest request;

    private AttRecordRouter attRecordRouter;
    private VaBillCalFilterService vaBillCalFilterService;

    public BillAccountingRouter(Map<Long, BillApply> billApplyResMap){
        this.attRecordRouter = new AttRecordRouter();
        // The filter service is looked up as a bean from the application context. The record
        // router and the result map belong to this instance.
        this.vaBillCalFilterService = WTCAppContextHelper.getBean(VaBillCalFilterService.class);
        this.billApplyResMap = billApplyResMap;
    }

    @Override
    public void setTieRequest(TieRequest tieRequest) {
        // Any other TieRequest type fails here with a ClassCastException. commitStd later reads
        // getBillIds from this field, so this call must come first.
        this.request = (BillAccountingRequest) tieRequest;
    }

    @Override
    public void commitStd(DataPackageStd dataPackage) {
        // These three are set again on every package so the inner router builds models from the
        // current params, request and subject.
        this.attRecordRouter.setInitParams(getInitParams());
        this.attRecordRouter.setTieRequest(this.getTieRequestStd());
        this.attRecordRouter.setAttSubject(this.getAttSubject());
        //筛选数据包中需要核算的休假单据
        boolean hasVaBill = vaBillCalFilterService.filterDataPackage(dataPackage);
        // Packages left with no vacation bills after filtering leave the result map unchanged.
        if (hasVaBill){
            List<TieDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
            List<AttRecordModel> recordModelList = this.attRecordRouter.geneRecordModelListByDateNodes(dataNodes, dataPackage.getAttPersonId(), dataPackage.getChainDate());
            VaBillCalService resParser = new VaBillCalService();
            this.billApplyResMap = resParser.parseResults(request.getBillIds(), new BillAccountingDaily(dataPackage,recordModelList), resParser.getAccountStage(), this.getInitParams(), this.billApplyResMap);
        }

    }
}
