/*
 * Input each parameter initializer reads: the person ids, the inclusive date range, the request
 * object and the parameters already loaded.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * 参数初始化的入参: 人员、日期范围、计算请求和已加载的初始化参数
 */
public interface InitParam {
    List<Long> getAttPersonIds();

    LocalDate getStartDate();

    LocalDate getEndDate();

    /** 计算请求(日计算为TieRequest) */
    Object getRequest();

    /** 已加载的初始化参数, 以类别为key */
    Map<String, Object> getInitParams();
}
