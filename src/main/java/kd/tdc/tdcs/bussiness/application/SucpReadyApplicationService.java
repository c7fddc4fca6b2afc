/*
 * Query entry for succession readiness data. Selected fields, filters and sort order go straight
 * to a new ReadyDomainService, and its array result is returned unchanged, with nothing cached or
 * shared between calls.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.domain.sucp.ReadyDomainService;

/**
 * description: 继任准备度应用服务
 */
public class SucpReadyApplicationService {

    private static final Log LOG = LogFactory.getLog(SucpReadyApplicationService.class);

    /**
     * 查询列表用
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBys) {
        final ReadyDomainService readyDomainService = new ReadyDomainService();
        return readyDomainService.query(selectProperties, qFilters, orderBys);
    }
}
