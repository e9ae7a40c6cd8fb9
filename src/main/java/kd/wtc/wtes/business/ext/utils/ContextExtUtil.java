/*
 * Static helpers that bridge the internal attendance-accounting model and the plugin-facing ext
 * interfaces. Most methods wrap an internal object in its matching Ext implementation.
 * covertAttItemValue goes the other way and rebuilds an internal AttItemValue from plugin data.
 * getExtPlugin looks up a plugin instance in the context's init parameters. The class keeps no
 * state.
 */
package kd.wtc.wtes.business.ext.utils;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.ext.core.chain.TieContextExtImpl;
import kd.wtc.wtes.business.ext.model.card.LogicCardExtImpl;
import kd.wtc.wtes.business.ext.model.roster.ShiftSessionExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.AttBillTimeBucketExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.TimeBucketExtImpl;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 出勤核算外部插件工具类
 */
public final class ContextExtUtil {

    /**
     * Private so the utility class cannot be instantiated.
     */
    private ContextExtUtil() {

    }

    /**
     * 处理这个人这一天批次级别的外部插件支持接口
     *
     * @param tieContext 出勤核算处理上下文
     * @return 外部插件支持接口
     */
    public static TieContextExt getTieContextExt(TieContext tieContext) {
        // Takes the chain date from the data package and the file boid and person id from the
        // subject entry, and passes the context's init parameters along, so the ext describes one
        // person on one date.
        return new TieContextExtImpl(tieContext.getDataPackage().getChainDate(), tieContext.getAttSubjectEntry().getAttFileBoid(),
                tieContext.getAttSubjectEntry().getAttPersonId(), tieContext.getInitParams());
    }


    /**
     * 将时间长度转换为外部插件支持信息
     *
     * @param timeBucket 时间长度
     * @return 时间长度
     */
    public static TimeBucketExt covertTimeBucketExt(TimeBucketStd timeBucket) {
        return new TimeBucketExtImpl(timeBucket);
    }

    /**
     * 外部扩展信息转为项目值（此方法谨慎使用）
     */
    public static AttItemValue covertAttItemValue(AttItemInstanceExt attItemInstanceExt) {
        BigDecimal seconds = attItemInstanceExt.getSecondDecimal();
        BigDecimal day = attItemInstanceExt.getDay();
        // The cast only succeeds when the plugin's spec ext wraps an internal AttItemSpec; any
        // other instance type throws ClassCastException.
        AttItemSpec attItemSpec = (AttItemSpec) attItemInstanceExt.getAttItemSpecExt().getInstance();
        // The seconds value fills both the second and fourth constructor arguments, and the last
        // argument is null.
        AttItemInstance attItemInstance = new AttItemInstance(attItemSpec, seconds, day, seconds, null);
        // An empty parent list means the rebuilt value is not linked to any upstream data node.
        return AttItemValue.builder()
                .parentDataNodes(Lists.newLinkedList())
                .attItemInstance(attItemInstance)
                .build();
    }

    /**
     * 时间单据转换为外部支持类
     */
    public static AttBillTimeBucketExt covertBillTimeBucketExt(AttBillTimeBucket billTimeBucket) {
        return new AttBillTimeBucketExtImpl(billTimeBucket);
    }

    /**
     * 有效打卡转外部跨插件打卡
     */
    public static LogicCardExt covertLogicCardExt(LogicCard logicCard) {
        return new LogicCardExtImpl(logicCard);
    }

    /**
     * 班次实体转外部可支持
     */
    public static ShiftSessionExt covertShiftSessionExt(ShiftSession shiftSession) {
        return new ShiftSessionExtImpl(shiftSession);
    }

    /**
     * 按名称获取外部插件
     */
    public static <T> T getExtPlugin(TieContext tieContext, String pluginName) {
        // Unchecked cast: T is not verified here, so a plugin of another type fails with
        // ClassCastException where the caller uses the result.
        Map<String, T> extPluginMap = (Map<String, T>) tieContext.getInitParam("EXT_PLUGIN");
        // Returns null when no plugin is registered under pluginName.
        return extPluginMap.get(pluginName);
    }
}
