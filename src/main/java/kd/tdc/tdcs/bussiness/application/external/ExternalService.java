package kd.tdc.tdcs.bussiness.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 外部服务（调用其他应用）
 */
public class ExternalService {

    private static final Log LOG = LogFactory.getLog(ExternalService.class);

    /**
     * 根据人员/员工id查询bos用户，返回 {id: {"user": 用户id}}，失败返回null
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Object> queryBosUserBy(Map<String, List<Long>> idMaps) {
        try {
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            return result != null && Boolean.TRUE.equals(result.get("success")) ? (Map<Long, Object>) result.get("data") : null;
        } catch (Exception e) {
            LOG.error("ExternalService#queryBosUserBy exception {}", e.getMessage());
            return null;
        }
    }

    /**
     * 查询员工当前的雇佣关系
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getEmpentrel(Long employeeId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmpentrel",
            new Object[]{employeeId});
    }
}
