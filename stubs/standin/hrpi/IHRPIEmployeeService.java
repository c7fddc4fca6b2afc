/*
 * Replacement of the person information application's (hrpi) employee service, over the store's
 * hrpi_employee rows: a reference x comes as its name under x and its id under x_id.
 */
package standin.hrpi;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIEmployeeService {

    public Map<String, Object> getEmployee(Long employeeId) {
        DynamicObject row = new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId);
        Map<String, Object> map = new HashMap<>();
        if (row != null) {
            for (String key : row.keySet()) {
                Object value = row.get(key);
                if (value instanceof DynamicObject) {
                    map.put(key + "_id", ((DynamicObject) value).get("id"));
                    value = ((DynamicObject) value).get("name");
                }
                map.put(key, value);
            }
        }
        return map;
    }
}
