/* Stand-in for the platform's extension-plugin factory (can't be had): plugins are registered in process per
   extension point; none are registered unless a caller registers one. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HRPlugInProxyFactory {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private HRPlugInProxyFactory() {
    }

    public static void register(String point, Object plugin) {
        PLUGINS.computeIfAbsent(point, p -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    public static <T> HRPluginProxy<T> create(Object entity, Class<T> type, String point, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(point, new ArrayList<>())) {
            plugins.add(type.cast(plugin));
        }
        return new HRPluginProxy<>(plugins);
    }
}
