/*
 * Queries and updates talent files in tdcs_talentfile. Every read starts from
 * currentEnabledFilters, which keeps only the current, enabled version, and then adds the caller's
 * conditions. Both employee lookups share queryByEmpIds, whose isprimary ordering lets the primary
 * file win when one employee has several files. Updates load all files of a person, set one field
 * on each and write them back together.
 */
package kd.tdc.tdcs.bussiness.domain.talentfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才档案领域服务
 */
public class TalentFileDomainService {

    private static final HRBaseServiceHelper TALENT_FILE_HELPER = new HRBaseServiceHelper("tdcs_talentfile");

    /**
     * Also used to build each row map: the string is split on commas, so the map keys and their
     * order follow this list exactly.
     */
    private static final String INFO_FIELDS = "id,person,employee,org,adminorg,position,stdposition,job,isprimary";

    /**
     * 当前版本启用的人才档案，按业务单元、行政组织过滤（空则不限），paramMap 为其余字段条件
     */
    public List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds,
        Map<String, Object> paramMap) {
        // Gives a fresh, mutable list, so the conditions added below never leak into other
        // queries.
        List<QFilter> filters = currentEnabledFilters();
        if (buIds != null && !buIds.isEmpty()) {
            filters.add(new QFilter("org", QCP.in, buIds));
        }
        if (adminOrgIds != null && !adminOrgIds.isEmpty()) {
            filters.add(new QFilter("adminorg", QCP.in, adminOrgIds));
        }
        if (paramMap != null) {
            // Each entry becomes one more condition: a Collection value uses in, any other value
            // uses equals. For example {job: [1, 2]} gives job in (1, 2), and {isprimary: true}
            // gives isprimary = true.
            paramMap.forEach((field, value) -> filters
                .add(new QFilter(field, value instanceof Collection ? QCP.in : QCP.equals, value)));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject file : TALENT_FILE_HELPER.queryOriginalArray(INFO_FIELDS, filters.toArray(new QFilter[0]))) {
            Map<String, Object> info = new LinkedHashMap<>();
            // The LinkedHashMap keeps the INFO_FIELDS order, so each row lists id first and
            // isprimary last.
            for (String field : INFO_FIELDS.split(",")) {
                info.put(field, file.get(field));
            }
            result.add(info);
        }
        return result;
    }

    /**
     * 员工id -> 人才档案id（当前版本启用，主档案优先）
     */
    public Map<Long, Long> queryTalentFileByEmpIds(List<Long> empIds) {
        Map<Long, Long> result = new HashMap<>();
        for (DynamicObject file : queryByEmpIds(0L, empIds)) {
            // A later row for the same employee replaces an earlier one, so the map holds one file
            // per employee: the last one in query order.
            result.put(file.getLong("employee"), file.getLong("id"));
        }
        return result;
    }

    /**
     * 员工id -> {id: 人才档案id, org: 业务单元id}；orgId 为空或0时不限组织，主档案优先
     */
    public Map<Long, Map<String, Long>> queryTalentFileByEmpIds(Long orgId, List<Long> empIds) {
        Map<Long, Map<String, Long>> result = new HashMap<>();
        for (DynamicObject file : queryByEmpIds(orgId, empIds)) {
            Map<String, Long> fileMap = new HashMap<>();
            fileMap.put("id", file.getLong("id"));
            fileMap.put("org", file.getLong("org"));
            // Replaces any earlier entry for the employee, so only the last file in query order is
            // kept, the same as in the single-map overload.
            result.put(file.getLong("employee"), fileMap);
        }
        return result;
    }

    public void updateTalentFileNumberByPersonId(String number, Long personId) {
        updateByPersonId("number", number, personId);
    }

    public void updateTalentFileNameByPersonId(String name, Long personId) {
        updateByPersonId("name", name, personId);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return TALENT_FILE_HELPER.query(selectProperties, qFilters);
    }

    private DynamicObject[] queryByEmpIds(Long orgId, List<Long> empIds) {
        List<QFilter> filters = currentEnabledFilters();
        filters.add(new QFilter("employee", QCP.in, empIds));
        // Null or 0 leaves the organization open. Any other value narrows the files to that
        // business unit.
        if (orgId != null && orgId != 0L) {
            filters.add(new QFilter("org", QCP.equals, orgId));
        }
        // 主档案排在最后，按员工放入结果时覆盖其他档案
        return TALENT_FILE_HELPER.queryOriginalArray("id,employee,org,isprimary", filters.toArray(new QFilter[0]),
            "isprimary");
    }

    private void updateByPersonId(String field, String value, Long personId) {
        // Matches on person only, without currentEnabledFilters, so every file of the person gets
        // the new value, whatever its version or status. Only the field being changed is loaded.
        DynamicObject[] files = TALENT_FILE_HELPER.query(field, new QFilter[] {new QFilter("person", QCP.equals, personId)});
        for (DynamicObject file : files) {
            file.set(field, value);
        }
        // All matched files are written back in one batch call.
        TALENT_FILE_HELPER.updateDatas(files);
    }

    private List<QFilter> currentEnabledFilters() {
        List<QFilter> filters = new ArrayList<>();
        // Both flags are compared with the string "1".
        filters.add(new QFilter("iscurrentversion", QCP.equals, "1"));
        filters.add(new QFilter("datastatus", QCP.equals, "1"));
        return filters;
    }
}
