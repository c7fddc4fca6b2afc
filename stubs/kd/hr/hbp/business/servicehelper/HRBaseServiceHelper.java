/*
 * Stand-in for the HR base data helper of one entity, over the stand-in's in-memory store.
 * query/load/queryOne give whole rows; queryOriginal* give flat rows keyed by the selected names,
 * references as their ids.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return Store.emptyRow(entityName);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return query(selectProperties, filters, null);
    }

    /**
     * selectProperties is ignored in this stub, which always returns whole rows, unlike the
     * platform helper, which loads only the selected properties.
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return Store.select(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.select(entityName, filters, orderBy);
        return rows.subList(0, Math.min(top, rows.size())).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", pks)}, null);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject queryOne(Object pk) {
        return queryOne("", pk);
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return queryOne(selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOne(selectProperties, filters, null);
    }

    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return queryOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return queryOriginalOne(selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = queryOriginalArray(selectProperties, filters, null);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter filter) {
        return queryOriginalOne(selectProperties, new QFilter[]{filter});
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalArray(selectProperties, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return flatten(entityName, selectProperties, Store.select(entityName, filters, orderBy))
            .toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObjectCollection coll = new DynamicObjectCollection(entityName);
        coll.addAll(Arrays.asList(queryOriginalArray(selectProperties, filters, orderBy)));
        return coll;
    }

    /**
     * Flat rows keyed by the selected names ("a.b as c" keys c); a name through an entry
     * collection gives one row per entry of the first such collection.
     */
    public static List<DynamicObject> flatten(String entityName, String selectProperties, List<DynamicObject> rows) {
        List<String> names = new ArrayList<>();
        for (String s : (selectProperties == null ? "" : selectProperties).split(",")) {
            if (!s.trim().isEmpty()) {
                names.add(s.trim());
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : rows) {
            List<String> select = names.isEmpty() || names.contains("*") ? new ArrayList<>(row.keySet()) : names;
            String entry = null;
            for (String name : select) {
                String head = name.split("\\s+")[0].split("\\.")[0];
                if (row.get(head) instanceof DynamicObjectCollection) {
                    entry = head;
                    break;
                }
            }
            List<DynamicObject> entries = entry == null ? null : row.getDynamicObjectCollection(entry);
            int count = entries == null ? 1 : entries.size();
            for (int i = 0; i < count; i++) {
                DynamicObject flat = new DynamicObject(entityName);
                for (String name : select) {
                    String[] parts = name.split("\\s+(?i:as)\\s+");
                    String path = parts[0].trim();
                    String key = parts.length > 1 ? parts[1].trim() : path;
                    Object value;
                    if (entries != null && path.startsWith(entry + ".")) {
                        value = entries.get(i).get(path.substring(entry.length() + 1));
                    } else {
                        value = row.get(path);
                    }
                    flat.set(key, Store.normalizeReference(value));
                }
                result.add(flat);
            }
        }
        return result;
    }

    public DynamicObject[] save(DynamicObject[] objs) {
        return Store.save(entityName, objs);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.save(entityName, new DynamicObject[]{obj})[0];
    }

    public DynamicObject[] update(DynamicObject[] objs) {
        return save(objs);
    }

    public void updateOne(DynamicObject obj) {
        save(new DynamicObject[]{obj});
    }

    public void updateDatas(DynamicObject[] objs) {
        save(objs);
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, new QFilter[]{new QFilter("id", "in", pks)});
    }

    public void delete(Object pk) {
        Store.delete(entityName, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public void deleteOne(Object pk) {
        delete(pk);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.select(entityName, filters, null).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(Object pk) {
        return isExists(new QFilter[]{new QFilter("id", "=", pk)});
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.select(entityName, filters, null).size();
    }

    public int count(QFilter[] filters) {
        return count(entityName, filters);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.select(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
