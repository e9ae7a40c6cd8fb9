/*
 * Holds what the steps of one quota chain share: inputs fixed at construction, every node the
 * chain has produced so far, and variables in engine, line and chain scopes. The chain executor
 * builds one per run and adds each step's nodes through addDataNodes. Non-null engine and line
 * maps are the caller's own, so setVariable in those scopes writes into them and outlives this
 * context, while chain variables live only here. Null inputs are replaced with empty maps.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 一条定额计算链的上下文: 考勤人范围、额度类型、期间循环、链日期、初始化参数、
 * 链上已产出的节点和各作用域的变量
 */
public class QuotaContextStd {
    private final AttPersonRange attSubjectEntry;
    private final Long quotaTypeId;
    private final CircleRestVo circleRestVo;
    private final LocalDate chainDate;
    private final Map<String, Object> initParams;
    private final Map<String, Object> engineVariables;
    private final Map<String, Object> lineVariables;
    private final Map<String, Object> chainVariables = new HashMap<>();
    private final List<QuotaDataNodeStd> allDataNodes = new ArrayList<>(16);

    public QuotaContextStd(AttPersonRange attSubjectEntry, Long quotaTypeId, CircleRestVo circleRestVo, LocalDate chainDate,
                           Map<String, Object> initParams, Map<String, Object> engineVariables,
                           Map<String, Object> lineVariables) {
        this.attSubjectEntry = attSubjectEntry;
        this.quotaTypeId = quotaTypeId;
        this.circleRestVo = circleRestVo;
        this.chainDate = chainDate;
        // A null init map becomes an immutable empty map, so nothing may be written through
        // getInitParams; the variable maps default to writable ones instead.
        this.initParams = initParams == null ? Collections.emptyMap() : initParams;
        this.engineVariables = engineVariables == null ? new HashMap<>() : engineVariables;
        this.lineVariables = lineVariables == null ? new HashMap<>() : lineVariables;
    }

    public AttPersonRange getAttSubjectEntry() {
        return attSubjectEntry;
    }

    /**
     * The person range is not defaulted, so this needs a context built with a non-null one.
     */
    public long getAttPersonId() {
        return attSubjectEntry.getPersonId();
    }

    public Long getQuotaTypeId() {
        return quotaTypeId;
    }

    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    /** 当前计算区间的开始日期(考勤人范围的开始日期) */
    public LocalDate getStartDate() {
        return WTCDateUtils.toLocalDate(attSubjectEntry.getStartDate());
    }

    public Object getInitParam(String key) {
        return initParams.get(key);
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /** 必须存在的初始化参数, 没有时抛出业务异常 */
    public <P> P getInitParamMust(String key, Class<P> type) {
        Object param = initParams.get(key);
        if (param == null) {
            throw new WtesBizException("quota init param " + key + " is missing");
        }
        // A value present with the wrong type fails here with ClassCastException, not with the
        // business exception.
        return type.cast(param);
    }

    public Object getVariable(String key, VScope scope) {
        return variables(scope).get(key);
    }

    public void setVariable(String key, Object value, VScope scope) {
        variables(scope).put(key, value);
    }

    /**
     * Any scope other than ENGINE and LINE, including null, reads and writes the chain variables.
     */
    private Map<String, Object> variables(VScope scope) {
        if (scope == VScope.ENGINE) {
            return engineVariables;
        }
        if (scope == VScope.LINE) {
            return lineVariables;
        }
        return chainVariables;
    }

    /** 链上各步骤已产出的全部节点 */
    public List<QuotaDataNodeStd> getAllDataNodes() {
        // Returns the live list, so later additions show up to a caller holding it without
        // fetching it again.
        return allDataNodes;
    }

    public void addDataNodes(List<? extends QuotaDataNodeStd> dataNodes) {
        // Null is ignored, so a step with no node list adds nothing.
        if (dataNodes != null) {
            allDataNodes.addAll(dataNodes);
        }
    }
}
