/*
 * Replacement of the hrpi application's person service, answering from the store's hrpi rows.
 */
package standin.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIPersonService {

    /**
     * System users of persons ("person") or employees ("employee"), from hrpi_employee rows
     * {id, person, user}: data maps each given id to {"user": user id, key: id}.
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        HashMap<Long, Object> data = new HashMap<>();
        for (Map.Entry<String, List<Long>> e : idMaps.entrySet()) {
            String field = "person".equals(e.getKey()) ? "person" : "id";
            for (DynamicObject emp : new HRBaseServiceHelper("hrpi_employee").queryOriginalArray(field + ",user",
                new QFilter[]{new QFilter(field, "in", e.getValue()), new QFilter("user", ">", 0L)})) {
                Map<String, Long> ids = new HashMap<>();
                ids.put("user", emp.getLong("user"));
                ids.put(e.getKey(), emp.getLong(field));
                data.put(emp.getLong(field), ids);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put("data", data);
        return result;
    }
}
