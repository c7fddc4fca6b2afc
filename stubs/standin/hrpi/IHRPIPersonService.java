/*
 * Replacement of the neighbouring personnel application (hrpi): its person service, answering from
 * the store's hrpi rows (hrpi_employee: id, person; hrpi_personuserrel: person, user).
 */
package standin.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIPersonService {

    /** idMaps: {"person"|"employee": ids} → success, data = {id: {person, user}} for the ids that have a user. */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        HashMap<Long, Object> data = new HashMap<>();
        HRBaseServiceHelper employees = new HRBaseServiceHelper("hrpi_employee");
        HRBaseServiceHelper users = new HRBaseServiceHelper("hrpi_personuserrel");
        for (Map.Entry<String, List<Long>> e : idMaps.entrySet()) {
            for (Long id : e.getValue()) {
                long personId = id;
                if ("employee".equals(e.getKey())) {
                    DynamicObject emp = employees.queryOriginalOne("person", id);
                    personId = emp == null ? 0L : emp.getLong("person");
                }
                DynamicObject rel = users.queryOriginalOne("user", new QFilter[]{new QFilter("person", "=", personId)});
                if (rel != null) {
                    Map<String, Long> value = new HashMap<>();
                    value.put("person", personId);
                    value.put("user", rel.getLong("user"));
                    data.put(id, value);
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
