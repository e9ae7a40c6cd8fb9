/*
 * Serializable container for a condition list that is never null: it starts as an empty list and
 * the setter turns null into a new empty list.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 条件集合(由条件JSON反序列化): 全部条件同时满足才算满足
 */
public class AccessDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ConditionDto> conditionList = new ArrayList<>();

    public List<ConditionDto> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<ConditionDto> conditionList) {
        this.conditionList = conditionList == null ? new ArrayList<>() : conditionList;
    }
}
