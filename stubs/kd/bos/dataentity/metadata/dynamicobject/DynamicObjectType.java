/*
 * Stand-in for the platform's entity type: its name and its property list.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.PropertyCollection;

public class DynamicObjectType {

    private final String name;

    private final List<String> propertyNames;

    public DynamicObjectType(String name, List<String> propertyNames) {
        this.name = name;
        this.propertyNames = propertyNames;
    }

    public String getName() {
        return name;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

    public PropertyCollection getProperties() {
        PropertyCollection props = new PropertyCollection();
        for (String p : propertyNames) {
            props.add(() -> p);
        }
        return props;
    }
}
