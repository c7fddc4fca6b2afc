/*
 * Stand-in for the platform's ORM: ids from the stand-in's id generator.
 */
package kd.bos.orm;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.newId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.newId();
        }
        return ids;
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }
}
