/* Stand-in for the sibling module's plug-in proxy factory (can't be had): finds the implementations of the plug-in interface with java.util.ServiceLoader (META-INF/services) and wraps them in a proxy. */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

public class WTCPluginProxyFactory {

    private WTCPluginProxyFactory() {
    }

    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String name) {
        List<T> plugins = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (T plugin : ServiceLoader.load(pluginType, loader == null ? pluginType.getClassLoader() : loader)) {
            plugins.add(plugin);
        }
        return new WTCPluginProxy<>(name, plugins);
    }
}
