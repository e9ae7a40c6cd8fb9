/* Stand-in for the sibling module's extension plug-in proxy (can't be had): holds the implementations found for one plug-in interface and runs each, in order, with what the caller gives; none found, nothing runs. */
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final String name;
    private final List<T> plugins;

    WTCPluginProxy(String name, List<T> plugins) {
        this.name = name;
        this.plugins = Collections.unmodifiableList(new ArrayList<>(plugins));
    }

    public void invokeReplace(Consumer<T> action) {
        for (T plugin : plugins) {
            action.accept(plugin);
        }
    }

    @Override
    public String toString() {
        return "WTCPluginProxy{" + name + ", plugins=" + plugins.size() + '}';
    }
}
