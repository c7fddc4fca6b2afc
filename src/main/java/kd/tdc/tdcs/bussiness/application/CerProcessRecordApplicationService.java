/*
 * Reads qualification application records for an employee through CerProcessRecordDomainService
 * and flattens them into plain maps with fixed keys. Each call creates its own domain service
 * instance.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.cerprocess.CerProcessRecordDomainService;

public class CerProcessRecordApplicationService {
    /**
     * Passes the employee id straight through and returns the domain's map list unchanged, so
     * ordering is whatever the domain query produces.
     */
    public List<Map<String, Object>> queryByEmpIdOrderByMs(Long employeeId) {
        CerProcessRecordDomainService cerProcessRecordDomainService = new CerProcessRecordDomainService();
        return cerProcessRecordDomainService.queryByEmpIdOrderByMs(employeeId);
    }

    /**
     * @title: queryCerApplyResultByEmpIdAndDate
     * @description: 根据人员ID和提交日期时间(可选)查询 资格申请结果和资格申诉结果(如果有,应采用)
     * @param: [employeeId, startSubmitDate, endSubmitDate]
     * @return: java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    public List<Map<String, Object>> queryCerApplyResultByEmpIdAndDate(Long employeeId, Date startSubmitDate, Date endSubmitDate) {
        CerProcessRecordDomainService cerProcessRecordDomainService = new CerProcessRecordDomainService();
        // A null or empty query result yields this empty list, so callers never receive null.
        List<Map<String, Object>> resultList = new ArrayList<>(8);
        DynamicObject[] dynamicObjects = cerProcessRecordDomainService.queryCerApplyResultByEmpIdAndDate(employeeId, startSubmitDate, endSubmitDate);
        if(dynamicObjects == null || dynamicObjects.length == 0) {
            return resultList;
        }
        // The map keys copy the record's field names, so a caller reading "cerlevelid" receives
        // whatever the record's cerlevelid holds.
        for (DynamicObject resultObj : dynamicObjects) {
            Map<String, Object> objMap = new HashMap<>(8);
            objMap.put("cerstandid", resultObj.getLong("cerstandid"));
            objMap.put("cerstandtxt", resultObj.getString("cerstandtxt"));
            objMap.put("cerlevelid", resultObj.getLong("cerlevelid"));
            objMap.put("cerleveltxt", resultObj.getString("cerleveltxt"));
            objMap.put("submittime", resultObj.getDate("submittime"));
            objMap.put("enabledate", resultObj.getDate("enabledate"));
            objMap.put("disenabledate", resultObj.getDate("disenabledate"));
            String cerresult = resultObj.getString("cerresult");
            String appealresult = resultObj.getString("appealresult");
            objMap.put("cerresult", cerresult);
            objMap.put("appealresult", appealresult);
            // 最终审批结果, 如果存在资格申诉,则采用资格申诉结果, 否则采用资格申请结果
            objMap.put("endresult", HRStringUtils.isNotEmpty(appealresult) ? appealresult:cerresult);
            resultList.add(objMap);
        }
        return resultList;
    }
}
