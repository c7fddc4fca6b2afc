/*
 * Forwards field selection, filters and sort order for the tdcs_sucpready entity to a single
 * static HRBaseServiceHelper shared by all instances, and returns whatever rows it finds without
 * adding any logic.
 */
package kd.tdc.tdcs.bussiness.domain.sucp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任准备度领域服务
 *
 */
public class ReadyDomainService {

    private static final Log LOG = LogFactory.getLog(ReadyDomainService.class);

    private static final HRBaseServiceHelper READY_SERVICE = new HRBaseServiceHelper("tdcs_sucpready");

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBys) {
        return READY_SERVICE.query(selectProperties, qFilters, orderBys);
    }
}
