/*
 * Immutable description of one data source: its id, business type, optional attribute id and an
 * access condition that is never null, because a missing one is replaced by an empty AccessDto.
 */
package kd.wtc.wtes.business.model;

import java.util.stream.Collectors;

import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;

/**
 * 计算数据源: 一条数据源配置及其过滤时间对的条件
 */
public class BizDataSource {
    private final long id;
    private final BizTypeEnum bizType;
    private final Long attrId;
    private final AccessDto condition;

    public BizDataSource(long id, BizTypeEnum bizType, Long attrId, AccessDto condition) {
        this.id = id;
        this.bizType = bizType;
        this.attrId = attrId;
        this.condition = condition == null ? new AccessDto() : condition;
    }

    public long getId() {
        return id;
    }

    public BizTypeEnum getBizType() {
        return bizType;
    }

    public Long getAttrId() {
        return attrId;
    }

    public AccessDto getCondition() {
        return condition;
    }

    /** 条件的文本形式"参数,...:值,...", 没有条件时为":" */
    public String getCoditionStr() {
        // Joins params and values separately: conditions (p1,v1) and (p2,v2) give "p1,p2:v1,v2"; a
        // null param or value is written as "null".
        return condition.getConditionList().stream().map(ConditionDto::getParam).collect(Collectors.joining(","))
                + ":" + condition.getConditionList().stream().map(ConditionDto::getValue).collect(Collectors.joining(","));
    }
}
