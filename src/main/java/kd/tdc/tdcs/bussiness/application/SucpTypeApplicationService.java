/*
 * Query entry for succession type data. Only a field list and filters are taken, with no ordering
 * parameter; both go unchanged to a new SucpTypeDomainService, whose array is returned directly.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.domain.sucp.SucpTypeDomainService;

/**
 * description: 继任类型应用服务
 */
public class SucpTypeApplicationService {

    private static final Log LOG = LogFactory.getLog(SucpTypeApplicationService.class);

    /**
     * 查询列表用
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        final SucpTypeDomainService sucpTypeDomainService = new SucpTypeDomainService();
        return sucpTypeDomainService.query(selectProperties, qFilters);
    }
}
