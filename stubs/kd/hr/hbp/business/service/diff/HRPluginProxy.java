/*
 * Stand-in for the HR extension proxy: calls each implementation of an extension point.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final T defaultImpl;

    private final List<T> plugins;

    public HRPluginProxy(T defaultImpl, List<T> plugins) {
        this.defaultImpl = defaultImpl;
        this.plugins = plugins;
    }

    /** Runs the function on every extension; the answers, in order. */
    public <R> List<R> callAfter(Function<T, R> function) {
        List<R> result = new ArrayList<>();
        for (T plugin : plugins) {
            result.add(function.apply(plugin));
        }
        return result;
    }

    /** The extensions' answers, or the default implementation's when no extension is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> function) {
        if (plugins.isEmpty() && defaultImpl != null) {
            List<R> result = new ArrayList<>();
            result.add(function.apply(defaultImpl));
            return result;
        }
        return callAfter(function);
    }
}
