/*
 * Replacement of the neighbouring application hrpi (personnel master data), work role service:
 * answers from the store's hrpi_workrole rows (adminorg, person, employee, depemp, ismaincharge)
 * and hrpi_empposorgrel. The direct superior of a department employee is a main charge of the
 * administrative org of that employee's current assignment, other than the employee.
 */
package standin.hrpi;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRPIWorkRoleService {

    private static final HRBaseServiceHelper WORK_ROLE = new HRBaseServiceHelper("hrpi_workrole");

    public List<Map<String, Object>> getMainChargeByOrg(List orgIds) {
        return IHRPIPersonService.toMaps(WORK_ROLE.query("", new QFilter[]{new QFilter("adminorg", "in", orgIds),
                new QFilter("ismaincharge", "=", "1")}));
    }

    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depEmpIds) {
        Map<Long, List<Map<String, Object>>> result = new HashMap<>();
        for (Long depEmpId : depEmpIds) {
            DynamicObject rel = IHRPIPersonService.EMP_POS_ORG_REL.queryOriginalOne("person,adminorg",
                    new QFilter[]{new QFilter("depemp", "=", depEmpId), IHRPIPersonService.CURRENT});
            if (rel != null) {
                long personId = rel.getLong("person");
                result.put(depEmpId, getMainChargeByOrg(Collections.singletonList(rel.getLong("adminorg"))).stream()
                        .filter(role -> !Long.valueOf(personId).equals(role.get("person_id")))
                        .collect(Collectors.toList()));
            }
        }
        return result;
    }
}
