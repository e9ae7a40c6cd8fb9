/*
 * Creates plugin proxies for five extension interfaces, covering the ex, att and tvl evaluators,
 * date-range rules and limit conditions, and returns them in a map keyed by each interface's fully
 * qualified name. Each call to init builds new proxies and a new map; nothing is cached. The name
 * string given to create for each proxy is the same literal used as its map key.
 */
package kd.wtc.wtes.business.init;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService;
import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 初始化扩展插件代理,以插件接口名为key
 */
public class TieInitializerExtPlugin implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {

        // Each proxy is created from the interface type plus the same fully qualified name used as
        // its map key below.
        final WTCPluginProxy<ExEvaluatorExpService> exPlugin = WTCPluginProxyFactory
                .create(ExEvaluatorExpService.class, "kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService");

        final WTCPluginProxy<AttEvaluatorExpService> attPlugin = WTCPluginProxyFactory
                .create(AttEvaluatorExpService.class, "kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService");

        final WTCPluginProxy<TvlEvaluatorExpService> tvlPlugin = WTCPluginProxyFactory
                .create(TvlEvaluatorExpService.class, "kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService");

        final WTCPluginProxy<DateRangeRuleExpPlugin> dateRangePlugin = WTCPluginProxyFactory
                .create(DateRangeRuleExpPlugin.class, "kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin");

        final WTCPluginProxy<OnLimitConditionExpPlugin> limitConditionPlugin = WTCPluginProxyFactory
                .create(OnLimitConditionExpPlugin.class, "kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin");


        // The map is typed with a wildcard, so a caller that looks up a key must cast the proxy to
        // the interface matching that name.
        Map<String, WTCPluginProxy<?>> pluginMap = new HashMap<>();
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExEvaluatorExpService", exPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.att.AttEvaluatorExpService", attPlugin);
        pluginMap.put("kd.sdk.wtc.wtes.business.tie.exexutor.tvl.TvlEvaluatorExpService", tvlPlugin);
        pluginMap.put("kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin", dateRangePlugin);
        pluginMap.put("kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin", limitConditionPlugin);

        // All five entries are always present in the returned map.
        return InitParamResult.success(pluginMap);
    }

    @Override
    public String category() {
        // Category key under which this plugin map is registered.
        return "EXT_PLUGIN";
    }

}
