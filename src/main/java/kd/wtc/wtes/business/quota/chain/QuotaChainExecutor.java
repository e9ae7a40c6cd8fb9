/*
 * One quota chain: the steps of the quota scheme run for one file, quota type and cycle period up
 * to the chain date. The line configures it through the setters, calls execute, then reads the
 * outcome and asks for the data package.
 */
package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public interface QuotaChainExecutor<T extends IQuotaDataNode<T>> {

    void setChainDate(LocalDate chainDate);

    LocalDate getChainDate();

    void setEngineVariable(Map<String, Object> engineVariable);

    void setLineExporter(IQuotaLineExporter lineExporter);

    void setAttSubjectEntry(AttPersonRange attSubjectEntry);

    void setLineVariable(Map<String, Object> lineVariable);

    void setQuotaRequest(QuotaRequest quotaRequest);

    void setQuotaScheme(TieScheme quotaScheme);

    TieScheme getQuotaScheme();

    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    void setIdService(QuotaIdService idService);

    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    void setInitParams(Map<String, Object> initParams);

    void setCircleRestVo(CircleRestVo circleRestVo);

    CircleRestVo getCircleRestVo();

    void setQoutaTypeId(Long quotaTypeId);

    void execute();

    boolean isSuccess();

    boolean isError();

    boolean isExclusion();

    QuotaDataPackage<T> makeDataPackage();
}
