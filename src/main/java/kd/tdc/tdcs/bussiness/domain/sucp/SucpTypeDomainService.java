/*
 * Passes queries straight through to tdcs_sucptype: callers give the selected fields and filters,
 * and the helper runs them unchanged.
 */
package kd.tdc.tdcs.bussiness.domain.sucp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任类型领域服务
 */
public class SucpTypeDomainService {

    private static final HRBaseServiceHelper SUCP_TYPE_SERVICE = new HRBaseServiceHelper("tdcs_sucptype");

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return SUCP_TYPE_SERVICE.query(selectProperties, qFilters);
    }
}
