/*
 * Stand-in for the platform's property collection of an entity type: a list looked up by name.
 */
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

public class PropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    public boolean containsKey(String name) {
        return stream().anyMatch(p -> p.getName().equals(name));
    }
}
