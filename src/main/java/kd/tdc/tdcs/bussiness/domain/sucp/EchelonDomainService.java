/*
 * Forwards queries on the tdcs_sucpechelon entity straight to one static HRBaseServiceHelper. The
 * helper is created once when the class loads and is shared by every instance, and query returns
 * the matching rows unchanged.
 */
package kd.tdc.tdcs.bussiness.domain.sucp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任梯队领域服务
 *
 */
public class EchelonDomainService {

    private static final Log LOG = LogFactory.getLog(EchelonDomainService.class);

    private static final HRBaseServiceHelper ECHELON_SERVICE = new HRBaseServiceHelper("tdcs_sucpechelon");

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBys) {
        return ECHELON_SERVICE.query(selectProperties, qFilters, orderBys);
    }
}
