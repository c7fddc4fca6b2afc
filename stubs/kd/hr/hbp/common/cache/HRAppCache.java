/*
 * Stand-in for the HR application cache: one in-memory map per cache name.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static IHRAppCache get(String name) {
        return CACHES.computeIfAbsent(name, k -> new HRAppCache());
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
