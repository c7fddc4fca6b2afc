/*
 * Two static helpers: one collects values into a list per key, and one joins strings with null
 * treated as empty.
 */
package kd.tdc.tdcs.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description: 委员会工具类
 */
public class CommUtils {

    /**
     * 将值追加到键对应的列表，列表不存在时创建
     */
    public static <K, V> void setListMap(K key, V value, Map<K, List<V>> map) {
        // Values are appended, so repeated calls with the same key build up one list.
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * 按顺序拼接字符串，null 视为空串
     */
    public static String appendStr(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // For example ("a", null, "b") gives "ab", not "anullb".
            sb.append(part == null ? "" : part);
        }
        return sb.toString();
    }
}
