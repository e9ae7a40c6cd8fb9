/* Stand-in for the platform's extension-plugin proxy (can't be had): calls the plugins registered for one extension point. */
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> plugins;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** Calls every plugin in turn; the result of the last one, or null when there is none. */
    public <R> R callReplace(Function<T, R> call) {
        R result = null;
        for (T plugin : plugins) {
            result = call.apply(plugin);
        }
        return result;
    }
}
