/*
 * Reads an employee's primary roster file (ermanf file) through the remote hspm service
 * IHSPMService.
 */
package kd.tdc.tdcs.bussiness.application.external;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class HspmService {
    private static Log LOGGER = LogFactory.getLog(HspmService.class);


    /**
     * 通过id查询员工花名册字段
     * @param employeeId
     */
    public DynamicObject getPrimaryErmanfFileByEmployeeId(Long employeeId){
        LOGGER.info("getPrimaryErmanfFileByEmployeeId employeeId:{}", employeeId);
        // Logs the employee id before the call. There is no try/catch, so remote exceptions reach
        // the caller.
        return HRMServiceHelper.invokeHRService(
                "hspm", "IHSPMService", "getPrimaryErmanfFileByEmployeeId",
                new Object[]{employeeId});
    }
}
