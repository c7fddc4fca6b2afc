/*
 * Replacement of the neighbouring application hrpi (personnel master data), person service:
 * answers from the store's hrpi_person, hrpi_employee, hrpi_empposorgrel and hrpi_personuserrel
 * (person - system user) rows. Rows come back as maps; a reference x gives x (its name) and x_id.
 */
package standin.hrpi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIPersonService {

    static final HRBaseServiceHelper PERSON = new HRBaseServiceHelper("hrpi_person");
    static final HRBaseServiceHelper EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");
    static final HRBaseServiceHelper EMP_POS_ORG_REL = new HRBaseServiceHelper("hrpi_empposorgrel");
    static final HRBaseServiceHelper PERSON_USER = new HRBaseServiceHelper("hrpi_personuserrel");
    static final QFilter CURRENT = new QFilter("iscurrentversion", "=", "1");

    static Map<String, Object> toMap(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        if (row != null) {
            for (String key : row.keySet()) {
                Object value = row.get(key);
                if (value instanceof DynamicObject) {
                    map.put(key, ((DynamicObject) value).get("name"));
                    map.put(key + "_id", ((DynamicObject) value).get("id"));
                } else if (!(value instanceof DynamicObjectCollection)) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    static List<Map<String, Object>> toMaps(DynamicObject[] rows) {
        return Arrays.stream(rows).map(IHRPIPersonService::toMap).collect(Collectors.toList());
    }

    static List<Map<String, Object>> attachs(List ids, String idField, String selectProps, QFilter filter, String attachEntity) {
        return toMaps(new HRBaseServiceHelper(attachEntity).queryOriginalArray(selectProps,
                new QFilter[]{new QFilter(idField, "in", ids), filter}));
    }

    public Map<String, Object> getPersonInfo(Long personId) {
        return toMap(PERSON.queryOne("", personId));
    }

    public Map<String, Object> getPersonBaseInfo(Long personId) {
        return toMap(PERSON.queryOriginalOne("id,name,number", personId));
    }

    public List<Map<String, Object>> listPersonInfos(List personIds) {
        return toMaps(PERSON.query("", new QFilter[]{new QFilter("id", "in", personIds)}));
    }

    public List<Map<String, Object>> listBatchPropPersonAttachs(List personIds, String selectProps, QFilter filter, String attachEntity) {
        return attachs(personIds, "person", selectProps, filter, attachEntity);
    }

    public List<Map<String, Object>> listEmpposorgrels(Long personId) {
        return toMaps(EMP_POS_ORG_REL.query("", new QFilter[]{new QFilter("person", "=", personId), CURRENT}));
    }

    public Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        return toMap(EMP_POS_ORG_REL.queryOne("", new QFilter[]{new QFilter("person", "=", personId), CURRENT,
                new QFilter("isprimary", "=", "1")}));
    }

    /** 人员、员工、用户ID互查：{person, employee, user} */
    private static Map<String, Long> idMapping(String type, Long id) {
        long personId = id;
        if ("employee".equals(type)) {
            DynamicObject employee = EMPLOYEE.queryOne("person", id);
            personId = employee == null ? 0L : employee.getLong("person");
        } else if ("user".equals(type)) {
            DynamicObject rel = PERSON_USER.queryOne("person", new QFilter[]{new QFilter("user", "=", id)});
            personId = rel == null ? 0L : rel.getLong("person");
        }
        Map<String, Long> ids = new HashMap<>();
        if (personId == 0L) {
            return ids;
        }
        ids.put("person", personId);
        DynamicObject employee = EMPLOYEE.queryOne("id", new QFilter[]{new QFilter("person", "=", personId)});
        if (employee != null) {
            ids.put("employee", employee.getLong("id"));
        }
        DynamicObject rel = PERSON_USER.queryOne("user", new QFilter[]{new QFilter("person", "=", personId)});
        if (rel != null) {
            ids.put("user", rel.getLong("user"));
        }
        return ids;
    }

    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        HashMap<Long, Object> data = new HashMap<>();
        idMaps.forEach((type, ids) -> ids.forEach(id -> {
            Map<String, Long> mapping = idMapping(type, id);
            if (mapping.containsKey("user")) {
                data.put(id, mapping);
            }
        }));
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    public Map<String, Object> getPersonModelIdByUserId(Long userId) {
        Map<String, Long> mapping = idMapping("user", userId);
        Map<String, Object> result = new HashMap<>();
        result.put("success", !mapping.isEmpty());
        result.put("data", mapping);
        return result;
    }

    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        Map<String, Object> result = new HashMap<>();
        for (Long userId : userIds) {
            Map<String, Long> mapping = idMapping("user", userId);
            if (!mapping.isEmpty()) {
                result.put(String.valueOf(userId), mapping);
            }
        }
        return result;
    }
}
