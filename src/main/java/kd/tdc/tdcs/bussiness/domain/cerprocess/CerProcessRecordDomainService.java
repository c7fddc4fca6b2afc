/*
 * Reads an employee's qualification application process records, newest submission first. They
 * come back either as plain maps keyed by the alias names of the selected fields, or as raw rows
 * limited to an optional submission window.
 */
package kd.tdc.tdcs.bussiness.domain.cerprocess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 资质申请过程记录领域服务
 */
public class CerProcessRecordDomainService {

    private static final HRBaseServiceHelper CER_PROCESS = new HRBaseServiceHelper("tdcs_cerprocessrecord");

    private static final String FIELDS = "id,cerstand.id as cerstandid,cerstand.name as cerstandtxt,cerlevel.id as cerlevelid,"
        + "cerlevel.name as cerleveltxt,submittime,enabledate,disenabledate,cerresult,appealresult";

    /** 员工的过程记录，按提交时间倒序 */
    public List<Map<String, Object>> queryByEmpIdOrderByMs(Long employeeId) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : CER_PROCESS.queryOriginalArray(FIELDS, new QFilter[]{new QFilter("employee", "=", employeeId)}, "submittime desc")) {
            Map<String, Object> map = new HashMap<>(16);
            for (String field : FIELDS.split(",")) {
                // The key is the text after the last space, so "cerstand.id as cerstandid" gives
                // cerstandid. A plain "id" gives id, because lastIndexOf returns -1 and the
                // substring starts at 0.
                String key = field.substring(field.lastIndexOf(' ') + 1);
                map.put(key, row.get(key));
            }
            result.add(map);
        }
        return result;
    }

    /** 员工在提交时间范围内（起止可空）的申请结果 */
    public DynamicObject[] queryCerApplyResultByEmpIdAndDate(Long employeeId, Date startSubmitDate, Date endSubmitDate) {
        // A null bound becomes a null element in the filter array instead of a submittime
        // condition.
        return CER_PROCESS.queryOriginalArray(FIELDS, new QFilter[]{new QFilter("employee", "=", employeeId),
            startSubmitDate == null ? null : new QFilter("submittime", ">=", startSubmitDate),
            endSubmitDate == null ? null : new QFilter("submittime", "<=", endSubmitDate)}, "submittime desc");
    }
}
