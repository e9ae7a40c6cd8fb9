/*
 * Holds the data source list for a calculation and finds entries by linear scan, returning the
 * first match in list order or null.
 */
package kd.wtc.wtes.business.model;

import java.util.List;
import java.util.Objects;

/**
 * 计算配置集合: 本次计算可用的数据源配置
 */
public class ConfigMix {
    private final List<BizDataSource> dataSources;

    public ConfigMix(List<BizDataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public List<BizDataSource> getDataSources() {
        return dataSources;
    }

    /** 按业务类型和属性取数据源, 没有时为null */
    public BizDataSource getDataSource(BizTypeEnum bizType, Long attrId) {
        // attrId is compared with Objects.equals, so a null attrId matches only sources whose
        // attribute id is also null.
        return dataSources.stream()
                .filter(source -> source.getBizType() == bizType && Objects.equals(source.getAttrId(), attrId))
                .findFirst().orElse(null);
    }

    /** 按数据源配置id取数据源, 没有时为null */
    public BizDataSource getDataSource(Long dataSourceId) {
        return dataSources.stream()
                .filter(source -> dataSourceId != null && source.getId() == dataSourceId)
                .findFirst().orElse(null);
    }
}
