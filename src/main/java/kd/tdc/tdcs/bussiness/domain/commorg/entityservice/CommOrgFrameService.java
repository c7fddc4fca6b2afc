package kd.tdc.tdcs.bussiness.domain.commorg.entityservice;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 委员会架构实体服务
 */
public class CommOrgFrameService {

    private static final HRBaseServiceHelper COMM_FRAME = new HRBaseServiceHelper("tdcs_commframe");

    /** id 可为单个id或id集合 */
    public DynamicObject[] getCommFrameById(Object id) {
        String cp = id instanceof Collection || id instanceof Object[] ? "in" : "=";
        return COMM_FRAME.query("", new QFilter[]{new QFilter("id", cp, id)});
    }

    public void update(DynamicObject dynamicObject) {
        COMM_FRAME.updateOne(dynamicObject);
    }
}
