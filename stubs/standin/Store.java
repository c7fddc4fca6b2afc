/*
 * Stand-in for the platform's database: one in-memory store of rows keyed by entity number, shared
 * by every data helper of the stand-in (HRBaseServiceHelper, BusinessDataServiceHelper,
 * SaveServiceHelper, OperationServiceHelper, ORM). Rows go in and come out as copies.
 */
package standin;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Rows of the entity that pass every non-null filter, copied, in the given order. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (matches(row, filters)) {
                result.add(row.copy());
            }
        }
        sort(result, orderBy);
        return result;
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> one = (a, b) -> compareNullable(a.get(field), b.get(field));
            one = desc ? one.reversed() : one;
            comparator = comparator == null ? one : comparator.thenComparing(one);
        }
        rows.sort(comparator);
    }

    private static int compareNullable(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    /** Saves copies of the rows: a row with an id of 0 gets a new id, written back to the caller's object. */
    public static synchronized DynamicObject[] save(String entity, DynamicObject[] rows) {
        List<DynamicObject> list = table(entity);
        for (DynamicObject row : rows) {
            assignIds(row);
            row.setEntityName(entity);
            Object id = row.get("id");
            int index = list.size();
            for (int i = list.size() - 1; i >= 0; i--) {
                if (sameValue(list.get(i).get("id"), id)) {
                    list.remove(i);
                    index = i;
                }
            }
            list.add(index, row.copy());
        }
        return rows;
    }

    private static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", newId());
        }
        for (Object value : row.values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    assignIds(entry);
                }
            }
        }
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> list = table(entity);
        int before = list.size();
        list.removeIf(row -> matches(row, filters));
        return before - list.size();
    }

    /** A copy of every table, for transactions. */
    public static synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        TABLES.forEach((k, v) -> {
            List<DynamicObject> rows = new ArrayList<>();
            v.forEach(r -> rows.add(r.copy()));
            copy.put(k, rows);
        });
        return copy;
    }

    /**
     * Restoring puts the snapshot's lists back in place of every table. Rows saved by any caller
     * since the snapshot are therefore dropped, not only the rolled-back work. This is unlike a
     * database rollback, which undoes only the writes of the transaction being rolled back.
     */
    public static synchronized void restore(Map<String, List<DynamicObject>> snapshot) {
        TABLES.clear();
        TABLES.putAll(snapshot);
    }

    /** The entity's resource entity/&lt;entity&gt;.properties in src/main/resources, or null when absent or unreadable. */
    private static Properties entityResource(String entity) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("entity/" + entity + ".properties")) {
            if (in != null) {
                Properties props = new Properties();
                props.load(in);
                return props;
            }
        } catch (Exception ignored) {
            // an unreadable resource is treated as absent
        }
        return null;
    }

    /** The property names of an entity: its resource's key "fields", else those set. */
    public static List<String> propertyNames(String entity, DynamicObject sample) {
        Properties props = entityResource(entity);
        if (props != null) {
            return Arrays.asList(props.getProperty("fields", "").split("\\s*,\\s*"));
        }
        return sample == null ? Collections.emptyList() : new ArrayList<>(sample.keySet());
    }

    /**
     * A new row with every property of the entity's list, each at its resource's "default.&lt;name&gt;"
     * (a number when numeric), else null.
     */
    public static DynamicObject emptyRow(String entity) {
        DynamicObject row = new DynamicObject(entity);
        Properties props = entityResource(entity);
        for (String name : propertyNames(entity, null)) {
            String value = props == null ? null : props.getProperty("default." + name);
            BigDecimal number = toNumber(value);
            row.set(name, number == null ? value : (Object) number.longValue());
        }
        return row;
    }

    /** Loads a JSON text {"entity": [row, ...]}: nested objects are references, arrays entry collections. */
    public static synchronized void loadJson(String json) {
        JSONObject data = JSON.parseObject(json, Feature.OrderedField);
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject row = toObject(entity, rows.getJSONObject(i));
                table(entity).add(row);
            }
        }
    }

    private static DynamicObject toObject(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            obj.set(e.getKey(), toValue(e.getKey(), e.getValue()));
        }
        return obj;
    }

    private static Object toValue(String key, Object value) {
        if (value instanceof JSONObject) {
            return toObject(key, (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            DynamicObjectCollection coll = new DynamicObjectCollection();
            for (Object item : (JSONArray) value) {
                coll.add(item instanceof JSONObject ? toObject(key, (JSONObject) item) : new DynamicObject(key));
            }
            return coll;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return toDate(value);
        }
        return value;
    }

    /** All rows as a JSON text, for the start's print-out. */
    public static synchronized String dumpJson() {
        return toJson(TABLES);
    }

    /** A value as JSON text, rows as their property maps. */
    public static String toJson(Object value) {
        return JSON.toJSONStringWithDateFormat(plain(value), "yyyy-MM-dd HH:mm:ss");
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).toMap());
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            ((Iterable<?>) value).forEach(v -> list.add(plain(v)));
            return list;
        }
        return value;
    }

    // ---- value conversions shared by DynamicObject and QFilter ----

    /** A reference as its id; other values as they are. */
    public static Object normalizeReference(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    public static BigDecimal toNumber(Object value) {
        value = normalize(value);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (Exception ignored) {
                    // try the next pattern
                }
            }
        }
        if (value instanceof Long) {
            return new Date((Long) value);
        }
        return null;
    }

    /** Numbers when both are numeric, dates when either is a date, else text. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a instanceof Date || b instanceof Date) {
            Date da = toDate(a);
            Date db = toDate(b);
            if (da != null && db != null) {
                return da.compareTo(db);
            }
        }
        BigDecimal na = toNumber(a);
        BigDecimal nb = toNumber(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    public static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }
}
