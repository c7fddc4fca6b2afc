/*
 * Reads the performance records of one employee for one range type from tdcs_performance, with the
 * newest assessment end date first.
 */
package kd.tdc.tdcs.bussiness.domain.performance;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效领域服务
 */
public class PerformanceDomainService {

    private static final HRBaseServiceHelper PERFORMANCE_SERVICE = new HRBaseServiceHelper("tdcs_performance");

    /**
     * 按员工、绩效周期查询绩效，考核结束日期倒序
     */
    public DynamicObject[] listPerformanceByEmployee(Long employeeId, String rangeType) {
        QFilter[] filters = new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("rangetype", "=", rangeType)};
        // Both filters must match. The descending check_enddate sort puts the latest assessment
        // first, so callers can take the first element as the most recent one.
        return PERFORMANCE_SERVICE.query("id,employee,check_startdate,check_enddate,checkmode,score,level,source,checkname,rangetype",
            filters, "check_enddate desc");
    }
}
