/*
 * Query entry for succession echelon data. Selected fields, filters and sort order pass unchanged
 * to a new EchelonDomainService, whose result array is returned directly, and no state is kept
 * between calls.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.bussiness.domain.sucp.EchelonDomainService;

/**
 * description: 继任梯队应用服务
 */
public class SucpEchelonApplicationService {

    private static final Log LOG = LogFactory.getLog(SucpEchelonApplicationService.class);

    /**
     * 查询列表用
     */
    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBys) {
        final EchelonDomainService echelonDomainService = new EchelonDomainService();
        return echelonDomainService.query(selectProperties, qFilters, orderBys);
    }
}
