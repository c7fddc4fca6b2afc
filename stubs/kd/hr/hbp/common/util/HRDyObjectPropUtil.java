/*
 * Stand-in for the platform's HR property reader: a property value as text, null-safe.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

    public static String getString(DynamicObject obj, String property) {
        return obj == null ? "" : obj.getString(property);
    }
}
