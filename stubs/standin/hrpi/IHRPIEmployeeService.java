/*
 * Replacement of the neighbouring personnel application (hrpi): its employee service, answering
 * from the store's hrpi rows (hrpi_empentrel: employee, startdate, enddate, iscurrentversion).
 */
package standin.hrpi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIEmployeeService {

    /** The current employment relation of the employee as a map, or null. */
    public Map<String, Object> getEmpentrel(Long employeeId) {
        DynamicObject row = new HRBaseServiceHelper("hrpi_empentrel").queryOriginalOne("id,employee,startdate,enddate",
            new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        if (row == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        for (String key : row.keySet()) {
            result.put(key, row.get(key));
        }
        return result;
    }
}
