/* Stand-in for the sibling module's limit-condition extension bundle (can't be had): which business matches limits, the plug-in proxy it may call and the attendance file version being matched. */
package kd.wtc.wtbs.business.util.ext;

import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;

public class LimitConditionExpBundle {

    private final String bizType;
    private final WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy;
    private final long attFileVid;

    public LimitConditionExpBundle(String bizType, WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy, long attFileVid) {
        this.bizType = bizType;
        this.pluginProxy = pluginProxy;
        this.attFileVid = attFileVid;
    }

    public String getBizType() {
        return bizType;
    }

    public WTCPluginProxy<OnLimitConditionExpPlugin> getPluginProxy() {
        return pluginProxy;
    }

    public long getAttFileVid() {
        return attFileVid;
    }
}
