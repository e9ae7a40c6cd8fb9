/*
 * Builds the data-source configuration for attendance calculation. Every wtbd_dasoconf row is
 * loaded without a filter and turned into a BizDataSource carrying its id, business type,
 * attribute id and access conditions. The resulting list is wrapped in a ConfigMix and reported as
 * a success labelled with the CONFIG_MIX category key.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 考勤核算-数据源配置初始化: 各业务类型按属性过滤时间对的数据源(wtbd_dasoconf: id, biztype(ATT/OT/VA/TL), attr.id, conditions)
 */
public class TieInitializerConfigMix implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        // An empty filter array reads all rows, so the list covers every configured business type,
        // not only those of the requested people.
        DynamicObject[] rows = new HRBaseServiceHelper("wtbd_dasoconf").loadDynamicObjectArray(new QFilter[0]);
        // biztype must equal an enum constant name exactly, because BizTypeEnum.valueOf throws
        // IllegalArgumentException on any other text.
        List<BizDataSource> dataSources = Arrays.stream(rows).map(row -> new BizDataSource(row.getLong("id"),
                        BizTypeEnum.valueOf(row.getString("biztype")), row.getLong("attr.id"), toAccessDto(row.getString("conditions"))))
                .collect(Collectors.toList());
        return InitParamResult.success(new ConfigMix(dataSources));
    }

    /**
     * Empty conditions yield a default AccessDto instead of a parse attempt, so every
     * BizDataSource gets an access object; non-empty text is parsed as JSON into AccessDto.
     */
    private static AccessDto toAccessDto(String conditions) {
        return HRStringUtils.isEmpty(conditions) ? new AccessDto() : SerializationUtils.fromJsonString(conditions, AccessDto.class);
    }

    @Override
    public String category() {
        return "CONFIG_MIX";
    }
}
