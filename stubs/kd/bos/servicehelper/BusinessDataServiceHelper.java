/*
 * Stand-in for the platform's business data helper, over the stand-in's in-memory store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).query(selectProperties, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return new HRBaseServiceHelper(entityName).query(selectProperties, filters, orderBy);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return new HRBaseServiceHelper(entityName).queryOne(pk);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }
}
