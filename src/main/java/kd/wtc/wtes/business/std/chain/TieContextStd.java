/*
 * Holds one person's one-day calculation state for the steps that run on it. The init params and
 * the engine and line variable maps come from the creator, so ENGINE and LINE writes land in maps
 * the caller holds. Chain variables are created fresh for each context. Node queries read through
 * to the data package. The previous-step list is replaced by whoever runs the steps, between one
 * step and the next.
 */
package kd.wtc.wtes.business.std.chain;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.chain.AttSubjectEntry;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 一个人一天的计算上下文: 计算对象、日期、初始化参数、当日数据包和各作用域的变量
 */
public class TieContextStd implements TieContext {
    private final AttSubjectEntry attSubjectEntry;
    private final DataPackageStd dataPackage;
    private final Map<String, Object> initParams;
    private final Map<String, Object> engineVariables;
    private final Map<String, Object> lineVariables;
    /**
     * Chain scope lives only as long as this context.
     */
    private final Map<String, Object> chainVariables = new HashMap<>();
    /**
     * Starts empty and is never null; the setter keeps it that way.
     */
    private List<TieDataNodeStd> dataNodesOfPrevStepExecutor = Collections.emptyList();

    public TieContextStd(DataPackageStd dataPackage, Map<String, Object> initParams,
                         Map<String, Object> engineVariables, Map<String, Object> lineVariables) {
        this.attSubjectEntry = dataPackage.getAttSubjectEntry();
        this.dataPackage = dataPackage;
        // A null init map becomes an empty read-only map. Lookups then return null, and
        // getInitParams hands out that read-only map.
        this.initParams = initParams == null ? Collections.emptyMap() : initParams;
        // Engine and line maps are used as given; a null map fails on first use of its scope.
        this.engineVariables = engineVariables;
        this.lineVariables = lineVariables;
    }

    @Override
    public AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }

    @Override
    public DataPackageStd getDataPackage() {
        return dataPackage;
    }

    @Override
    public Object getInitParam(String key) {
        return initParams.get(key);
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public Object getVariable(String key, VScope scope) {
        return variables(scope).get(key);
    }

    @Override
    public void setVariable(String key, Object value, VScope scope) {
        variables(scope).put(key, value);
    }

    private Map<String, Object> variables(VScope scope) {
        // ENGINE and LINE select the supplied maps; any other scope, null included, goes to chain
        // variables.
        if (scope == VScope.ENGINE) {
            return engineVariables;
        }
        if (scope == VScope.LINE) {
            return lineVariables;
        }
        return chainVariables;
    }

    public LocalDate getChainDate() {
        return dataPackage.getChainDate();
    }

    public long getAttPersonId() {
        return attSubjectEntry.getAttPersonId();
    }

    public String getVersion() {
        return dataPackage.getVersion();
    }

    /** 当日计算链上已登记的全部节点 */
    public List<TieDataNodeStd> getAllDataNodes() {
        return dataPackage.getAllDataNodes();
    }

    /**
     * 原始时间对: 链上没有父节点的时间段节点(由取数步骤直接生成)
     */
    public List<TieDataNodeStd> getRawTimeBuckets() {
        // A root node has an empty parent id array; other node types are skipped.
        return dataPackage.getAllDataNodes().stream()
                .filter(node -> node instanceof TimeBucketStd && node.getParentIds().length == 0)
                .collect(Collectors.toList());
    }

    /** 上一个执行过的步骤产出的节点 */
    public List<TieDataNodeStd> getDataNodesOfPrevStepExecutor() {
        return dataNodesOfPrevStepExecutor;
    }

    public void setDataNodesOfPrevStepExecutor(List<TieDataNodeStd> dataNodes) {
        this.dataNodesOfPrevStepExecutor = dataNodes == null ? Collections.emptyList() : dataNodes;
    }

    /**
     * 给定节点中的最终项目值(没有被其他给定节点当作父节点的项目值), 按节点id
     */
    public Map<Long, AttItemValue> getAllHandleResultAttItemValueMap(List<TieDataNodeStd> dataNodes) {
        Map<Long, AttItemValue> result = new LinkedHashMap<>();
        if (dataNodes == null) {
            return result;
        }
        // The first pass gathers every parent id named by any given node. Any value that feeds
        // another given node is then excluded.
        Set<Long> parentIds = new HashSet<>();
        for (TieDataNodeStd node : dataNodes) {
            for (long parentId : node.getParentIds()) {
                parentIds.add(parentId);
            }
        }
        for (TieDataNodeStd node : dataNodes) {
            // For example, if value 5 is a parent of value 7, only 7 is returned. Values without
            // an item instance are skipped.
            if (node instanceof AttItemValueStd && !parentIds.contains(node.getId())
                    && ((AttItemValueStd) node).getAttItemInstance() != null) {
                // Stores the result of unwrapAndCopy rather than the node's own data. The linked
                // map keeps the input order.
                result.put(node.getId(), ((AttItemValueStd) node).unwrapAndCopy());
            }
        }
        return result;
    }
}
