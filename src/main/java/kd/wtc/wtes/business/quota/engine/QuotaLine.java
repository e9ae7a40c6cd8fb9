/*
 * One quota line: the run of one person range, configured through these setters by its host
 * before run is called.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.Map;

import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;

/**
 * The type parameter ties the router, node wrapper and step factory set below to one node type, so
 * parts built for different node types cannot be mixed on one line at compile time.
 */
public interface QuotaLine<T extends IQuotaDataNode<T>> extends Runnable, QuotaTerminable {

    QuotaState getState();

    String getExceptionStr();

    QuotaRequest getQuotaRequest();

    void setQuotaRequest(QuotaRequest quotaRequest);

    void setEngineVariable(Map<String, Object> engineVariable);

    void setQuotaSchemeService(ITieSchemeService tieSchemeService);

    void setAttSubject(AttPersonRange attSubject);

    AttPersonRange getAttSubject();

    void setLineExporter(IQuotaLineExporter lineExporter);

    /**
     * A router set here receives the packages the line commits; QuotaDetailStoreRouter, for one,
     * writes each non-empty package to wtte_quotadetail at commit and does nothing on close.
     */
    void setDataPackageRouter(QuotaDataPackageRouter<T> dataPackageRouter);

    QuotaDataPackageRouter<T> getDataPackageRouter();

    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    void setIdService(QuotaIdService idService);

    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * Takes the map that QuotaInitParamLoader fills, keyed by initializer category such as
     * QT_BILL_CAL, QT_DETAIL_ADJUST or QT_ATT_RECORD_DETAIL.
     */
    void setInitParams(Map<String, Object> initParams);

    void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor);
}
