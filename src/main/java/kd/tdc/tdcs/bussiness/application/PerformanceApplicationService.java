/*
 * Performance lookup for the application layer. The employee id and period type go unchanged to a
 * new PerformanceDomainService, and its array of records is returned directly, with nothing
 * filtered or cached here.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.domain.performance.PerformanceDomainService;

/**
 * description:绩效应用服务
 */
public class PerformanceApplicationService {
    /**
     * 根据员工id、绩效周期查询绩效
     * @param employeeId 员工id
     * @param rangeType 绩效周期
     * @return 绩效数据数组
     */
    public DynamicObject[] listPerformanceByEmployee(Long employeeId, String rangeType) {
        PerformanceDomainService performanceDomainService = new PerformanceDomainService();
        return performanceDomainService.listPerformanceByEmployee(employeeId, rangeType);
    }
}
