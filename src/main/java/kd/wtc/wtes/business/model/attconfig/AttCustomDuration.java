/*
 * One time-sequenced version of a custom duration item, whose value is the sum of each component
 * item's value times that component's coefficient. getSeconds and getTimes both delegate to the
 * same private sum, so durations in seconds and counts follow one formula. filterAttItems picks
 * out the data nodes that hold at least one component item.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 自定义时长的一个版本: 结果项目 = 各组成项目值乘系数之和
 */
public class AttCustomDuration extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final long attItemBid;
    private final String attItemNumber;
    /** 组成项目bid -> 系数(加为1, 减为-1) */
    private final Map<Long, BigDecimal> itemCoefficients;

    public AttCustomDuration(TimeSeqInfo timeSeqInfo, long attItemBid, String attItemNumber, Map<Long, BigDecimal> itemCoefficients) {
        super(timeSeqInfo);
        this.attItemBid = attItemBid;
        this.attItemNumber = attItemNumber;
        // The map is stored as passed, so later changes to it change the formula.
        this.itemCoefficients = itemCoefficients;
    }

    public long getAttItemBid() {
        return attItemBid;
    }

    public String getAttItemNumber() {
        return attItemNumber;
    }

    public Map<Long, BigDecimal> getItemCoefficients() {
        return itemCoefficients;
    }

    /** 按各组成项目的秒数计算 */
    public BigDecimal getSeconds(Map<Long, BigDecimal> secondsMap) {
        return sum(secondsMap);
    }

    /** 按各组成项目的次数计算 */
    public BigDecimal getTimes(Map<Long, BigDecimal> timesMap) {
        return sum(timesMap);
    }

    /** 带有组成项目值的节点 */
    public List<TieDataNodeStd> filterAttItems(List<TieDataNodeStd> dataNodes) {
        // A node is kept when any of its item instances has a non-null spec whose bid is a
        // component key. Kept nodes stay in input order.
        return dataNodes.stream()
                .filter(node -> node.getAttItemInstances().stream()
                        .map(AttItemInstance::getAttItemSpec)
                        .anyMatch(spec -> spec != null && itemCoefficients.containsKey(spec.getBid())))
                .collect(Collectors.toList());
    }

    private BigDecimal sum(Map<Long, BigDecimal> valueMap) {
        BigDecimal result = BigDecimal.ZERO;
        // Iterates the coefficients rather than the value map. Values for items outside the
        // formula are ignored, and a component with no value adds nothing. Example: coefficients
        // {A:1, B:-1} and values {A:3600, B:1800, C:900} give 3600 - 1800 = 1800.
        for (Map.Entry<Long, BigDecimal> entry : itemCoefficients.entrySet()) {
            BigDecimal value = valueMap.get(entry.getKey());
            if (value != null) {
                result = result.add(value.multiply(entry.getValue()));
            }
        }
        return result;
    }
}
