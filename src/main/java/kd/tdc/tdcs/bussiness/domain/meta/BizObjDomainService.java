/*
 * Looks up a business object in tdcs_bizobj by its number, returning its id, number and bizapp.
 */
package kd.tdc.tdcs.bussiness.domain.meta;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务实体领域服务
 */
public class BizObjDomainService {

    private static final HRBaseServiceHelper BIZ_OBJ_SERVICE = new HRBaseServiceHelper("tdcs_bizobj");

    /**
     * 按业务实体编码查询业务实体及其所属业务应用（bizapp）
     */
    public DynamicObject queryBizAppByBizObj(String bizObjName) {
        // Matches the number exactly, and only the three listed fields are loaded.
        return BIZ_OBJ_SERVICE.queryOne("id,number,bizapp", new QFilter[]{new QFilter("number", "=", bizObjName)});
    }
}
