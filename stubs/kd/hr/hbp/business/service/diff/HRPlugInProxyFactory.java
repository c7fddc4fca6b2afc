/*
 * Stand-in for the HR extension proxy factory: the implementations of an extension point are
 * those registered for its interface with java.util.ServiceLoader.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Predicate;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPoint, Predicate<T> filter) {
        List<T> plugins = new ArrayList<>();
        for (T plugin : ServiceLoader.load(type)) {
            if (filter == null || filter.test(plugin)) {
                plugins.add(plugin);
            }
        }
        return new HRPluginProxy<>(defaultImpl, plugins);
    }
}
