/*
 * Stand-in for the platform's entry collection: a list of rows with addNew().
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final String entryName;

    public DynamicObjectCollection() {
        this("entry");
    }

    public DynamicObjectCollection(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryName() {
        return entryName;
    }

    public DynamicObject addNew() {
        DynamicObject entry = new DynamicObject(entryName);
        add(entry);
        return entry;
    }
}
