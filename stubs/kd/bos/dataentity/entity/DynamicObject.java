/*
 * Stand-in for the platform's data row: an entity type plus an ordered property map. Getters
 * convert; dotted paths walk references and entry collections; "x_id" is the id of reference x.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

/**
 * In this stub, get on a property the row does not hold gives null, and set simply adds the
 * unknown name, whereas the platform's data row throws when a property is not defined on its
 * entity type.
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityName;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject(DynamicObjectType type) {
        this(type.getName());
        for (String name : type.getPropertyNames()) {
            values.put(name, null);
        }
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectType getDynamicObjectType() {
        return new DynamicObjectType(entityName, Store.propertyNames(entityName, this));
    }

    public DynamicObjectType getDataEntityType() {
        return getDynamicObjectType();
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public Collection<Object> values() {
        return values.values();
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String path) {
        List<Object> all = getAll(path);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every value at the path; a path through an entry collection gives one value per entry. */
    public List<Object> getAll(String path) {
        List<Object> result = new ArrayList<>();
        collect(this, path, result);
        return result;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject entry : (DynamicObjectCollection) current) {
                collect(entry, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(path.equals("id") ? current : null);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        if (obj.values.containsKey(path)) {
            out.add(obj.values.get(path));
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object value = obj.own(head);
        if (dot < 0) {
            out.add(value);
        } else if (value != null) {
            collect(value, path.substring(dot + 1), out);
        } else {
            out.add(null);
        }
    }

    private Object own(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : ref;
        }
        return null;
    }

    public void set(String name, Object value) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            Object owner = get(name.substring(0, dot));
            if (owner instanceof DynamicObject) {
                ((DynamicObject) owner).set(name.substring(dot + 1), value);
                return;
            }
        }
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        }
        if (name.endsWith("_id") && !values.containsKey(name)) {
            String ref = name.substring(0, name.length() - 3);
            values.put(ref, value);
            return;
        }
        values.put(name, value);
    }

    public long getLong(String path) {
        BigDecimal number = Store.toNumber(get(path));
        return number == null ? 0L : number.longValue();
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public BigDecimal getBigDecimal(String path) {
        BigDecimal number = Store.toNumber(get(path));
        return number == null ? BigDecimal.ZERO : number;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).get("id")) : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
    }

    public Date getDate(String path) {
        return Store.toDate(get(path));
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        DynamicObject ref = new DynamicObject(path);
        ref.set("id", value);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(path);
        if (!path.contains(".")) {
            values.put(path, coll);
        }
        return coll;
    }

    public ILocaleString getLocaleString(String path) {
        Object value = get(path);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        return new LocaleString(value == null ? null : value.toString());
    }

    /** A deep copy: references and entries are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            copy.values.put(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection coll = new DynamicObjectCollection(source.getEntryName());
            for (DynamicObject entry : source) {
                coll.add(entry.copy());
            }
            return coll;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    public Map<String, Object> toMap() {
        return values;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
