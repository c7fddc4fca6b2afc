/*
 * Stand-in for the platform's HR row helper: copies same-named property values between rows.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    /** Copies every property of the target's type that the source holds, except the primary key. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (String name : target.getDynamicObjectType().getPropertyNames()) {
            if (!"id".equals(name) && source.containsProperty(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
