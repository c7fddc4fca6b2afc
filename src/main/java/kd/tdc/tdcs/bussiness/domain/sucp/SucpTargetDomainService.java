/*
 * Gives read access to tdcs_sucptarget rows. Its one query method hands the selected fields,
 * filters and order-by string to a static HRBaseServiceHelper that is created once and shared, and
 * returns the result as is.
 */
package kd.tdc.tdcs.bussiness.domain.sucp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 继任目标
 *
 */
public class SucpTargetDomainService {

    private static final Log LOG = LogFactory.getLog(SucpTargetDomainService.class);

    private static final HRBaseServiceHelper SUCPTARGET_SERVICE = new HRBaseServiceHelper("tdcs_sucptarget");

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters, String orderBys) {
        return SUCPTARGET_SERVICE.query(selectProperties, qFilters, orderBys);
    }
}
