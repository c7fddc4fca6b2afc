/*
 * Query entry for succession target data. Field list, filters and ordering are passed unchanged to
 * a new SucpTargetDomainService, and its result array goes back to the caller as is, with no state
 * held here.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.domain.sucp.SucpTargetDomainService;

/**
 * description: 目标应用服务
 */
public class SucpTargetApplicationService {

    private static final Log LOG = LogFactory.getLog(SucpTargetApplicationService.class);

    /**
     * 查询列表用
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBys) {
        final SucpTargetDomainService sucpTargetDomainService = new SucpTargetDomainService();
        return sucpTargetDomainService.query(selectProperties, qFilters, orderBys);
    }
}
