/*
 * Replacement of the neighbouring application hrpi (personnel master data), employee service:
 * answers from the store's hrpi_employee rows, the employee's attached entities and hrpi_empentrel.
 */
package standin.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIEmployeeService {

    private static final HRBaseServiceHelper EMP_JOB_REL = new HRBaseServiceHelper("hrpi_empjobrel");

    /** 员工（type "employee"）或人员（type "person"）是否在职：businessstatus 为 "1" */
    public Map<Object, Object> checkEmployeeStatus(List<Object> ids, String type) {
        Map<Object, Object> result = new HashMap<>();
        for (Object id : ids) {
            DynamicObject employee = IHRPIPersonService.EMPLOYEE.queryOne("businessstatus",
                    new QFilter[]{new QFilter("employee".equals(type) ? "id" : type, "=", id)});
            result.put(id, employee != null && "1".equals(employee.getString("businessstatus")));
        }
        return result;
    }

    public Map<String, Object> getEmployee(Long employeeId) {
        return IHRPIPersonService.toMap(IHRPIPersonService.EMPLOYEE.queryOne("", employeeId));
    }

    public List<Map<String, Object>> listEmployees(List employeeIds) {
        return IHRPIPersonService.toMaps(IHRPIPersonService.EMPLOYEE.query("", new QFilter[]{new QFilter("id", "in", employeeIds)}));
    }

    public List<Map<String, Object>> listBatchPropEmployeeAttachs(List employeeIds, String selectProps, String attachEntity) {
        return IHRPIPersonService.attachs(employeeIds, "employee", selectProps, null, attachEntity);
    }

    /** 员工ID → 当前任职（hrpi_empjobrel）记录 */
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds) {
        Map<String, Object> result = new HashMap<>();
        for (Long employeeId : employeeIds) {
            result.put(String.valueOf(employeeId), IHRPIPersonService.toMaps(EMP_JOB_REL.query("",
                    new QFilter[]{new QFilter("employee", "=", employeeId), IHRPIPersonService.CURRENT})));
        }
        return result;
    }

    /** The current employment relation of the employee as a map, or null. */
    public Map<String, Object> getEmpentrel(Long employeeId) {
        DynamicObject row = new HRBaseServiceHelper("hrpi_empentrel").queryOriginalOne("id,employee,startdate,enddate",
            new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        return row == null ? null : IHRPIPersonService.toMap(row);
    }
}
