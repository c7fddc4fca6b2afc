package kd.tdc.tdcs.bussiness.domain.talentfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;

/**
 * 人才档案领域服务（tdcs_talentfile）
 */
public class TalentFileDomainService {

    private static final HRBaseServiceHelper TALENT_FILE = new HRBaseServiceHelper("tdcs_talentfile");

    private static final String FIELDS = "id,number,name,person,employee,org,adminorg,isprimary,datastatus";

    private static final QFilter CURRENT = new QFilter("iscurrentversion", "=", "1");

    /**
     * 按业务单元、行政组织及其他参数（字段=值）查询当前版本人才档案
     */
    public List<Map<String, Object>> queryTalentFileInfo(List<Long> buIds, List<Long> adminOrgIds, Map<String, Object> paramMap) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(CURRENT);
        if (HRCollUtil.isNotEmpty(buIds)) {
            filters.add(new QFilter("org", "in", buIds));
        }
        if (HRCollUtil.isNotEmpty(adminOrgIds)) {
            filters.add(new QFilter("adminorg", "in", adminOrgIds));
        }
        if (paramMap != null) {
            paramMap.forEach((key, value) -> filters.add(new QFilter(key, "=", value)));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject dy : TALENT_FILE.queryOriginalArray(FIELDS, filters.toArray(new QFilter[0]))) {
            result.add(new LinkedHashMap<>(dy.toMap()));
        }
        return result;
    }

    /**
     * 员工id到其当前版本人才档案id（优先主档案）
     */
    public Map<Long, Long> queryTalentFileByEmpIds(List<Long> empIds) {
        Map<Long, Long> result = new HashMap<>();
        queryTalentFileByEmpIds(0L, empIds).forEach((empId, file) -> result.put(empId, file.get("id")));
        return result;
    }

    /**
     * 员工id到其当前版本人才档案{id, org}（优先主档案），orgId为0时不限组织
     */
    public Map<Long, Map<String, Long>> queryTalentFileByEmpIds(Long orgId, List<Long> empIds) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee", "in", empIds));
        filters.add(CURRENT);
        if (orgId != null && orgId != 0L) {
            filters.add(new QFilter("org", "=", orgId));
        }
        Map<Long, Map<String, Long>> result = new HashMap<>();
        for (DynamicObject dy : TALENT_FILE.queryOriginalArray("id,employee,org,isprimary", filters.toArray(new QFilter[0]), "isprimary desc,id")) {
            Map<String, Long> file = new HashMap<>();
            file.put("id", dy.getLong("id"));
            file.put("org", dy.getLong("org"));
            result.putIfAbsent(dy.getLong("employee"), file);
        }
        return result;
    }

    public void updateTalentFileNumberByPersonId(String number, Long personId) {
        updateByPersonId("number", number, personId);
    }

    public void updateTalentFileNameByPersonId(String name, Long personId) {
        updateByPersonId("name", name, personId);
    }

    private void updateByPersonId(String field, String value, Long personId) {
        DynamicObject[] files = TALENT_FILE.query(FIELDS, new QFilter[]{new QFilter("person", "=", personId)});
        for (DynamicObject file : files) {
            file.set(field, value);
        }
        TALENT_FILE.save(files);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] qFilters) {
        return TALENT_FILE.query(selectProperties, qFilters);
    }
}
