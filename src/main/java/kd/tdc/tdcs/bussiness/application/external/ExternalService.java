/*
 * Reads data owned by other HR apps. Assignment history, positions, position types, jobs, job
 * sequences and standard positions are read through per-entity query helpers held in static
 * fields, while person, user and change-record lookups are remote calls to the hrpi service. The
 * helpers are built once and shared by all instances, and the instance methods keep no state of
 * their own. Remote lookups hand back the called service's map as is; only queryBosUserBy unwraps
 * a success flag and turns failures into null.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 外部服务（调用其他应用）：bos用户、雇佣关系、任职经历、岗位、职位、标准岗位、人事变动记录
 */
public class ExternalService {

    /**
     * Used only to log a failed bos user lookup.
     */
    private static final Log LOG = LogFactory.getLog(ExternalService.class);

    /**
     * Each helper is bound to one entity number and reused on every call; this group has one
     * helper for each entity read in this class.
     */
    private static final HRBaseServiceHelper EMP_POS_ORG_REL = new HRBaseServiceHelper("hrpi_empposorgrel");
    private static final HRBaseServiceHelper POSITION = new HRBaseServiceHelper("hr_position");
    private static final HRBaseServiceHelper POSITION_TYPE = new HRBaseServiceHelper("hr_positiontype");
    private static final HRBaseServiceHelper JOB = new HRBaseServiceHelper("hr_job");
    private static final HRBaseServiceHelper JOB_SEQ = new HRBaseServiceHelper("hr_jobseq");
    private static final HRBaseServiceHelper STD_POSITION = new HRBaseServiceHelper("hr_stdposition");

    /** 任职经历ID → 任职经历（引用字段为ID） */
    public Map<Long, DynamicObject> getEmpPosOrgRel(String selectProperties, List<Long> ids) {
        // id is always prepended to the selection so that the map key below can be read even when
        // the caller's field list lacks it.
        DynamicObject[] rows = EMP_POS_ORG_REL.queryOriginalArray("id," + selectProperties, new QFilter[]{new QFilter("id", "in", ids)});
        // Rows sharing an id keep the first one seen, so a duplicate never makes toMap throw; an
        // id with no row is simply absent from the map.
        return Arrays.stream(rows).collect(Collectors.toMap(row -> row.getLong("id"), row -> row, (a, b) -> a));
    }

    public DynamicObject empPosOrgRelQueryOneByQFilter(String selectProperties, QFilter[] filters) {
        return EMP_POS_ORG_REL.queryOriginalOne(selectProperties, filters);
    }

    public DynamicObject[] queryEmpExpOrderByStartDate(String selectProperties, QFilter[] filters) {
        // Rows come back ordered by startdate, giving the assignment history in start-date order.
        return EMP_POS_ORG_REL.queryOriginalArray(selectProperties, filters, "startdate");
    }

    public DynamicObject queryPositionById(String selectProperties, long positionId) {
        return POSITION.queryOne(selectProperties, positionId);
    }

    public DynamicObject queryJobById(String selectProperties, long jobId) {
        return JOB.queryOne(selectProperties, jobId);
    }

    public DynamicObject queryStdPositionById(String selectProperties, long stdPositionId) {
        return STD_POSITION.queryOne(selectProperties, stdPositionId);
    }

    /** 职位序列是否管理序列 */
    public boolean isJobManager(long jobSeqId) {
        DynamicObject jobSeq = JOB_SEQ.queryOne("ismanage", jobSeqId);
        // A job sequence that is not found counts as not a management sequence rather than raising
        // an error.
        return jobSeq != null && jobSeq.getBoolean("ismanage");
    }

    /** 岗位类型是否管理类 */
    public boolean isManager(long positionTypeId) {
        DynamicObject positionType = POSITION_TYPE.queryOne("ismanagetype", positionTypeId);
        // A position type that is not found counts as not a management type rather than raising an
        // error.
        return positionType != null && positionType.getBoolean("ismanagetype");
    }

    /** 人事事务变动记录涉及的员工、人员、部门人 */
    public Map<String, Object> getPerIdByChgCategoryId(Long recordId) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIChgRecordService",
                "getPerIdByChgRecordId", new Object[]{recordId});
    }

    /**
     * 根据人员/员工id查询bos用户，返回 {id: {"user": 用户id}}，失败返回null
     */
    @SuppressWarnings("unchecked")
    public Map<Long, Object> queryBosUserBy(Map<String, List<Long>> idMaps) {
        try {
            Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            // Data is returned only when success is exactly Boolean.TRUE. A null result, a missing
            // flag or the string "true" all give null.
            return result != null && Boolean.TRUE.equals(result.get("success")) ? (Map<Long, Object>) result.get("data") : null;
        } catch (Exception e) {
            // Any exception from the remote call is logged with its message only and turned into
            // null. Callers therefore see a thrown failure the same way as an unsuccessful
            // response.
            LOG.error("ExternalService#queryBosUserBy exception {}", e.getMessage());
            return null;
        }
    }

    /**
     * 查询员工当前的雇佣关系
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getEmpentrel(Long employeeId) {
        // Unlike queryBosUserBy, the raw remote map is returned with no success check and no
        // exception handling.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmpentrel",
            new Object[]{employeeId});
    }
}
