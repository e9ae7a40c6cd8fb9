/*
 * Quota calculation request read by QuotaRangerBuilder, adding a test flag, creation data, quota
 * type id lists and a plan id to DisRequest.
 */
package kd.wtc.wtes.business.quota.service;

import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * 定额核算请求参数
 *
 */
public interface QuotaRequest extends DisRequest {

    /**
     * 是否为测试
     *
     * @return isTest
     */
    boolean isTest();

    /**
     * 创建时间
     *
     * @return createTime
     */
    LocalDateTime getCreateTime();

    /**
     * 创建人ID
     *
     * @return createUserId
     */
    default long getCreateUserId() {
        // Implementations that do not override this report a creator id of 0.
        return 0L;
    }

    List<Long> getRegQtTypeIds();

    List<Long> getDyQtTypeIds();

    long getTiePlanId();
}
