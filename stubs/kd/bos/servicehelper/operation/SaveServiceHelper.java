/*
 * Stand-in for the platform's save helper: rows go into the in-memory store under their own entity.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            Store.save(obj.getDataEntityType().getName(), new DynamicObject[]{obj});
        }
        return objs;
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }
}
