/*
 * Reads the id, name and number of bos_user records, either by a single id or by filter array,
 * through one static helper shared by all callers.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BosQueryHelper {
    private static final HRBaseServiceHelper BOS_USER_HELPER = new HRBaseServiceHelper("bos_user");
    public static DynamicObject queryBosUser(Object bosUserId) {
        return BOS_USER_HELPER.queryOriginalOne("id,name,number", bosUserId);
    }

    public static DynamicObject[] queryBosUserByFilters(QFilter[] qFilters) {
        return BOS_USER_HELPER.query("id,name,number", qFilters);
    }
}
