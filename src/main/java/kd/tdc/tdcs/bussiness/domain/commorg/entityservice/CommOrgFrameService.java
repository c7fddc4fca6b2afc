/*
 * Reads committee frame records by one id or by a collection of ids, and writes one record back.
 */
package kd.tdc.tdcs.bussiness.domain.commorg.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 委员会架构实体服务
 */
public class CommOrgFrameService {

    private static final HRBaseServiceHelper COMM_FRAME_SERVICE = new HRBaseServiceHelper("tdcs_commorgframe");

    /**
     * 按id（单个或集合）查询委员会架构
     */
    public DynamicObject[] getCommFrameById(Object id) {
        // The operator follows the argument type, e.g. a List or an Object array gives in and a
        // single Long gives =.
        String cp = id instanceof Iterable || id instanceof Object[] ? "in" : "=";
        return COMM_FRAME_SERVICE.query("id,number,name,total", new QFilter[]{new QFilter("id", cp, id)});
    }

    public void update(DynamicObject dynamicObject) {
        COMM_FRAME_SERVICE.updateOne(dynamicObject);
    }
}
