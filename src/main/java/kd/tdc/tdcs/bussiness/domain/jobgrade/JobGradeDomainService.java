/*
 * Returns an employee's job grade assessment records, newest first, as maps of the selected
 * fields. An optional assessment date window can be given as yyyy-MM-dd text.
 */
package kd.tdc.tdcs.bussiness.domain.jobgrade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 岗位测评领域服务
 */
public class JobGradeDomainService {

    private static final HRBaseServiceHelper JOB_GRADE_SERVICE = new HRBaseServiceHelper("tdcs_jobgrade");

    private static final String SELECT_FIELDS = "id,employee,jobgrade,assessdate,result";

    /**
     * 按员工和测评日期范围（yyyy-MM-dd，可空）查询测评记录，测评日期倒序，日期格式化为yyyy-MM-dd
     */
    public List<Map<String, Object>> queryTjgaRecordInfos(Map<String, Object> paramMap) throws ParseException {
        // SimpleDateFormat is not thread-safe, so a new instance is made on each call rather than
        // being shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("employee", "=", paramMap.get("employee")));
        // A null bound adds no condition. Text that cannot be parsed as yyyy-MM-dd raises a
        // ParseException to the caller.
        if (paramMap.get("startdate") != null) {
            filters.add(new QFilter("assessdate", ">=", format.parse((String) paramMap.get("startdate"))));
        }
        if (paramMap.get("enddate") != null) {
            filters.add(new QFilter("assessdate", "<=", format.parse((String) paramMap.get("enddate"))));
        }
        DynamicObject[] records = JOB_GRADE_SERVICE.queryOriginalArray(SELECT_FIELDS, filters.toArray(new QFilter[0]), "assessdate desc");
        List<Map<String, Object>> result = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            Map<String, Object> map = new HashMap<>(8);
            for (String field : SELECT_FIELDS.split(",")) {
                map.put(field, record.get(field));
            }
            // The loop above stored the raw Date, which is replaced here by its yyyy-MM-dd text,
            // or by null when there is no date.
            map.put("assessdate", record.getDate("assessdate") == null ? null : format.format(record.getDate("assessdate")));
            result.add(map);
        }
        return result;
    }
}
