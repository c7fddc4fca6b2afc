/*
 * Replacement of the neighbouring application hrpi (personnel master data), personnel change
 * records: a hrpi_chgrecord row holds an entry per changed object group (employee, person,
 * depemp, chgmode "0" new / "2" ended); the answer lists each group's business object ids.
 */
package standin.hrpi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIChgRecordService {

    private static final HRBaseServiceHelper CHG_RECORD = new HRBaseServiceHelper("hrpi_chgrecord");

    public Map<String, Object> getPerIdByChgRecordId(Long recordId) {
        Map<String, Object> result = new HashMap<>();
        DynamicObject record = CHG_RECORD.queryOne("", recordId);
        result.put("success", record != null);
        if (record == null) {
            result.put("errorMsg", "change record " + recordId + " not found");
            return result;
        }
        List<Map<String, Map<String, Object>>> groups = new ArrayList<>();
        for (DynamicObject entry : record.getDynamicObjectCollection("entry")) {
            Map<String, Map<String, Object>> group = new HashMap<>();
            group.put("hrpi_employee", boid(entry, "employee"));
            group.put("hrpi_person", boid(entry, "person"));
            Map<String, Object> depEmp = boid(entry, "depemp");
            if (!depEmp.isEmpty()) {
                depEmp.put("chgmode", entry.getString("chgmode"));
            }
            group.put("hrpi_depemp", depEmp);
            groups.add(group);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("data", groups);
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> boid(DynamicObject entry, String field) {
        Map<String, Object> map = new HashMap<>();
        long id = entry.getLong(field);
        if (id != 0L) {
            map.put("boid", id);
        }
        return map;
    }
}
