/*
 * Keeps tenure-relation and dismissal-relation records in step with personnel-change data, and
 * saves performance rows from a confirmation form. The coordination entry points
 * updateRelationalConfig and updateDismissRelationalConfig(messageBody, coordinationMap) call
 * preCheck first. preCheck validates the change-category id and fills the message body with
 * employee, person and department-employee ids. buildParam then turns the department employee's
 * current employment record into a parameter map, which the *4Message methods use to find the
 * newest matching row by person, org and position, job or standard position. They update that row
 * or insert a new one through buildDynamicObject, and the outcome goes back into the caller's
 * coordination map as taskStatus and taskInfo.
 */
package kd.tdc.tdcs.bussiness.application;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.bussiness.domain.tenure.service.OutRepRecordDomainService;
import kd.tdc.tdcs.bussiness.domain.tenure.service.TenureDomainService;
import kd.tdc.tdcs.common.constants.coordination.CoordTaskStatusEnum;
import kd.tdc.tdcs.common.perchange.ChangeTypeEnum;
import kd.tdc.tdcs.common.perchange.PositionTypeEnum;
import kd.tdc.tdcs.common.util.CommonUtils;

/**
 * Holds no instance fields; each method creates its own domain or external service, so calls share
 * no mutable state except the static performance helper and the maps passed in.
 */
public class TenureApplicationService {

    private static final Log LOG = LogFactory.getLog(TenureApplicationService.class);
    /**
     * Shared helper bound to the tdcs_performance entity; save uses it to build empty rows, read
     * stored rows by id and delete rows.
     */
    private static final HRBaseServiceHelper PERFORMANCE_HELPER = new HRBaseServiceHelper("tdcs_performance");
    /**
     * save keeps only form rows whose source equals this code; all other rows are ignored, not
     * deleted.
     */
    private static final String HANDLER_INPUT = "10";
    /**
     * Position-type codes compared against the positiontype parameter: POSITION selects lookup by
     * position, STANDARD_POSITION by standard position and JOB by job. The three values differ, so
     * at most one lookup branch can run per call.
     */
    private static final String POSITION = "1";
    private static final String STANDARD_POSITION = "0";
    private static final String JOB = "2";

    /**
     * These keys appear in the parameter maps and are also written as property names on the
     * relation rows.
     */
    private static final String POSITION_TYPE = "positiontype";
    private static final String STANDARD_POSITION_STR = "standardposition";
    private static final String IS_PULL = "ispull";

    /**
     * 基于消息附加参数过来的数据更新任命任职经历管理关系
     * @param paramMap
     * @return
     */
    public ApiResult updateRelationalConfig4Message(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        LOG.info("tdcs-updateRelationalConfig4Message,paramMap:{}", paramMap);
        Object person = paramMap.get("person");
        Object employee = paramMap.get("employee");
        // adminorg must be a boxed Long when present; when it is absent the value becomes 0 and is
        // still passed to the queries.
        long adminOrgId = paramMap.get("adminorg") == null ? 0 : (long) paramMap.get("adminorg");

        Object position = paramMap.get("position");
        Object positionType = paramMap.get(POSITION_TYPE);
        DynamicObjectCollection relationals = null;
        // Each lookup runs only when its id is present and the type code matches; an unknown type
        // or a missing id leaves relationals null, and the call falls through to an insert.
        if (null != position && POSITION.equals(positionType)) {
            relationals = tenureDomainService.queryByPersonAndOrgAndPosition4Message(person, adminOrgId, position, POSITION);
        }
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            // The job and standard-position lookups also receive empposrel, which the position
            // lookup does not.
            relationals = tenureDomainService.queryByPersonAndOrgAndJob4Message(person, adminOrgId, job, JOB, paramMap.get("empposrel"));
        }
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            relationals = tenureDomainService.queryByPersonAndOrgAndStdPosition4Message(person, adminOrgId, standardPosition, STANDARD_POSITION, paramMap.get("empposrel"));
        }
        if (null != relationals && !relationals.isEmpty()) {
            // 按修改时间倒序，取最新的一条
            List<DynamicObject> list = relationals.stream().sorted(Comparator.comparing(relational -> relational.getDate("modifytime"), Comparator.reverseOrder())).collect(Collectors.toList());

            long currUserId = RequestContext.get().getCurrUserId();
            Date date = new Date();

            // Only the newest row is updated; older matches keep their values.
            DynamicObject dy = list.get(0);
            dy.set("modifier", currUserId);
            dy.set("modifytime", date);
            dy.set("employee", employee);

            // Each remaining key is written to the property of the same name, so the map doubles
            // as a field list. person and adminorg are skipped so the row keeps its own keys.
            // Because this copy runs after the audit fields, a modifier or modifytime key in the
            // map would replace them.
            paramMap.forEach((key, value) -> {
                if (!"person".equals(key) && !"adminorg".equals(key)) {
                    dy.set(key, value);
                }
            });


            tenureDomainService.updateRelational(dy);
            return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
        }
        //新增
        insertRelationalData(paramMap);


        return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
    }
    /**
     * 提任处理更新任职经历管理关系，基于消息附加参数过来的数据
     * @param paramMap
     * @return
     */
    public ApiResult updateRelationalConfig4Nominate(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        ExternalService externalService = new ExternalService();
        LOG.info("tdcs-updateRelationalConfig4Nominate,paramMap:{}", paramMap);
        //1.查询是否有条件：员工任现职经历ID
        Object empPosOrgRel = paramMap.get("empposrel");
        Object person = paramMap.get("person");
        long adminOrgId = paramMap.get("adminorg") == null ? 0 : (long) paramMap.get("adminorg");

        Object position = paramMap.get("position");
        Object positionType = paramMap.get(POSITION_TYPE);

        //2.根据员工任现职经历ID去任职管理联系表查找有无数据
        if (empPosOrgRel == null || (long) empPosOrgRel == 0) {
            return finalScheme(paramMap, person, adminOrgId, position, positionType);
        }

        long empPosOrgRelId = (long) empPosOrgRel;
        // Finds relation rows already tied to this employment record; when there are none, a new
        // row is built from the record itself.
        DynamicObject[] dynamicObjects = tenureDomainService.queryByEmpposrelId(empPosOrgRelId);

        //2.1不存在，则根据任现职经历新增
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            // The position type and ids are taken from the employment record, not from the
            // message, so the inserted row reflects the record's current assignment.
            Map<Long, DynamicObject> empPosOrgRelMap = externalService.getEmpPosOrgRel("apositiontype,position,job,stdposition", Collections.singletonList(empPosOrgRelId));
            // When the employment record cannot be read either, nothing is written, but the result
            // is still reported as success.
            if (empPosOrgRelMap == null || empPosOrgRelMap.get(empPosOrgRelId) == null) {
                LOG.info("externalService.getEmpPosOrgRel is null empposorgrelid:{}", empPosOrgRelId);
                return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
            }

            DynamicObject empPosOrgRelDy = empPosOrgRelMap.get(empPosOrgRelId);


            // paramMap is overwritten in place, so the caller's map also sees these values
            // afterwards.
            paramMap.put(POSITION_TYPE, empPosOrgRelDy.get("apositiontype"));
            paramMap.put("position", empPosOrgRelDy.get("position"));
            paramMap.put("job", empPosOrgRelDy.get("job"));
            paramMap.put(STANDARD_POSITION_STR, empPosOrgRelDy.get("stdposition"));
            // empposrel is set to null before the insert, so the new row is saved with a null
            // empposrel.
            paramMap.put("empposrel", null);
            insertRelationalData(paramMap);
            return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
        }
        //2.2存在，则更新
        DynamicObject dy = dynamicObjects[0];
        dy.set("modifytime", new Date());
        dy.set("modifier", RequestContext.get().getCurrUserId());
        dy.set("employee", paramMap.get("employee"));
        dy.set("appointid", paramMap.get("appointid"));

        tenureDomainService.updateRelational(dy);

        return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
    }

    /**
     * 最终方案
     */
    private ApiResult finalScheme(Map<String, Object> paramMap, Object person, long adminOrgId, Object position, Object positionType) {
        //1.任现职经历ID为空，从任职管理联系表里面查找已存在的节点
        TenureDomainService tenureDomainService = new TenureDomainService();
        // Uses the same type-code dispatch as updateRelationalConfig4Message, but goes through the
        // non-message queries and passes the caller's positionType value rather than the constant.
        DynamicObject[] relationals = null;
        if (null != position && POSITION.equals(positionType)) {
            relationals = tenureDomainService.queryByPersonAndOrgAndPosition(person, adminOrgId, position, positionType);
        }
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            relationals = tenureDomainService.queryByPersonAndOrgAndJob(person, adminOrgId, job, positionType);
        }
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            relationals = tenureDomainService.queryByPersonAndOrgAndStdPosition(person, adminOrgId, standardPosition, positionType);
        }

        //1.1存在，则更新
        if (null != relationals && relationals.length != 0) {
            long currUserId = RequestContext.get().getCurrUserId();
            Date date = new Date();

            // Sorting newest modifytime first makes list.get(0) the most recently changed match.
            List<DynamicObject> list = Arrays.stream(relationals).sorted(Comparator.comparing(relational -> relational.getDate("modifytime"), Comparator.reverseOrder())).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(list)) {
                insertRelationalData(paramMap);
                return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
            }

            DynamicObject dynamicObject = list.get(0);

            // Unlike the message path, empposrel is also skipped here, so a matched row keeps the
            // link it already has.
            paramMap.forEach((key, value) -> {
                if ("person".equals(key) || "adminorg".equals(key) || "empposrel".equals(key)) {
                    return;
                }
                dynamicObject.set(key, value);
            });


            // The audit fields are written after the copy, so modifier or modifytime keys in the
            // map cannot override them.
            dynamicObject.set("modifier", currUserId);
            dynamicObject.set("modifytime", date);
            tenureDomainService.updateRelational(dynamicObject);
        } else {
            //1.2不存在，则新增
            insertRelationalData(paramMap);
        }

        return ApiResult.success(ResManager.getLocaleString("任命任职经历管理关系表更新成功。","TenureApplicationService_4","tdc-tdcs-business"));
    }



    /**
     * Creates a row from the domain service's empty relation template, fills it from paramMap and
     * saves it; every relational insert path goes through here.
     */
    private void insertRelationalData(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        DynamicObject emptyDy = tenureDomainService.getRelationalEmptyDy();
        //2.设置属性值
        buildDynamicObject(paramMap, emptyDy);
        //3.新增
        tenureDomainService.saveRelational(emptyDy);
    }

    /**
     * Stamps creator and modifier with the current user and one shared timestamp, then copies
     * every map key except person and adminorg. ispull is set to false last, so a map entry cannot
     * change it. Relation inserts and dismissal inserts both use this method.
     */
    private void buildDynamicObject(Map<String, Object> paramMap, DynamicObject emptyDy) {
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        emptyDy.set("modifier", currUserId);
        emptyDy.set("modifytime", date);
        emptyDy.set("creator", currUserId);
        emptyDy.set("createtime", date);

        //补充动态对象配置
        List<String> notDyFieldList = Arrays.asList("person", "adminorg");
        paramMap.forEach((key, value) -> {
            if (notDyFieldList.contains(key)) {
                return;
            }
            emptyDy.set(key, value);
        });
        emptyDy.set(IS_PULL, false);
    }

    /**
     * 根据主键删除记录
     *
     * @param pkId
     */
    public void deleteOutRepRecord(long pkId) {
        OutRepRecordDomainService outRepRecordDomainService = new OutRepRecordDomainService();
        outRepRecordDomainService.deleteOne(pkId);
    }

    /**
     * 免职处理更新任职经历管理关系
     * @param paramMap
     * @return
     */
    public ApiResult updateDismissRelationalConfig4Dismiss(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        LOG.info("updateDismissRelationalConfig4Dismiss, paramMap:{}", paramMap);
        Object employee = paramMap.get("employee");
        Object person = paramMap.get("person");
        long adminOrgId = paramMap.get("adminorg") == null ? 0 : (long) paramMap.get("adminorg");
        // A missing empposrel becomes 0 and is still used for the first lookup.
        long empPosOrgRelId = paramMap.get("empposrel") == null ? 0 : (long)paramMap.get("empposrel");
        //根据任现经历ID来查
        DynamicObject dismissRelation = tenureDomainService.queryDismissRelationByEmpPosOrgRel(empPosOrgRelId);
        if (null == dismissRelation) {
            //根据人员+组织+岗位+岗位类型查找
            Object position = paramMap.get("position");
            Object positionType = paramMap.get(POSITION_TYPE);
            // Starts as an empty array, so when no branch matches, the length check below sends
            // the call to the insert path.
            DynamicObject[] dismissRelationDys = new DynamicObject[0];
            if (null != position && POSITION.equals(positionType)) {
                dismissRelationDys = tenureDomainService.queryDismissByPersonAndOrgAndPosition(person, adminOrgId, position, positionType);
            }
            Object job = paramMap.get("job");
            if (null != job && JOB.equals(positionType)) {
                dismissRelationDys = tenureDomainService.queryDismissByPersonAndOrgAndJob(person, adminOrgId, job, positionType);
            }
            Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
            if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
                dismissRelationDys = tenureDomainService.queryDismissByPersonAndOrgAndStdPosition(person, adminOrgId, standardPosition, positionType);
            }
            //根据查询出来的，判断是更新还是新增
            if (null != dismissRelationDys && dismissRelationDys.length != 0) {//更新
                long currUserId = RequestContext.get().getCurrUserId();
                Date date = new Date();
                dismissRelation = dismissRelationDys[0];
                dismissRelation.set("modifier", currUserId);
                dismissRelation.set("modifytime", date);
                dismissRelation.set("employee", employee);

                // person, adminorg and empposrel are not copied, so the matched row keeps its own
                // keys and link.
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    // 人员、组织、任现职经历ID不进行设置
                    if ("person".equals(entry.getKey()) || "adminorg".equals(entry.getKey()) || "empposrel".equals(entry.getKey())) {
                        continue;
                    }
                    dismissRelation.set(entry.getKey(), entry.getValue());
                }

                tenureDomainService.updateDismissRelation(dismissRelation);
                LOG.info("updateDismissRelation :{}", dismissRelation);
            } else {//新增
                // empposrel is cleared before the insert, so the new row has no employment-record
                // link; the caller's map is changed as well.
                paramMap.put("empposrel", null);
                insertDismissRelationData(paramMap);
                LOG.info("insertDismissRelationData :{}", paramMap);
            }
            return ApiResult.success(ResManager.getLocaleString("免职任职经历管理关系表更新成功。","TenureApplicationService_3","tdc-tdcs-business"));
        }
        //更新 根据任现职经历ID存在，即为更新
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        dismissRelation.set("modifier", currUserId);
        dismissRelation.set("modifytime", date);
        dismissRelation.set("employee", employee);

        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            // 人员、组织、任现职经历ID不进行设置
            if ("person".equals(entry.getKey()) || "adminorg".equals(entry.getKey()) || "empposrel".equals(entry.getKey())) {
                continue;
            }
            dismissRelation.set(entry.getKey(), entry.getValue());
        }

        tenureDomainService.updateDismissRelation(dismissRelation);
        LOG.info("updateDismissRelation :{}", dismissRelation);
        return ApiResult.success(ResManager.getLocaleString("免职任职经历管理关系表更新成功。","TenureApplicationService_3","tdc-tdcs-business"));
    }

    /**
     * 基于消息附加参数过来的数据更新
     * @param paramMap
     * @return
     */
    public ApiResult updateDismissRelationalConfig4Message(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        LOG.info("updateDismissRelationalConfig4Message, paramMap:{}", paramMap);
        Object employee = paramMap.get("employee");
        Object person = paramMap.get("person");
        //以下为查询条件
        Object position = paramMap.get("position");
        Object positionType = paramMap.get(POSITION_TYPE);
        // adminorg is passed on as the raw object; the other methods unbox it to a long.
        Object adminOrg = paramMap.get("adminorg");
        //以上为查询条件
        DynamicObject[] dismissRelations = null;
        if (null != position && POSITION.equals(positionType)) {
            dismissRelations = tenureDomainService.queryDismissByPersonAndOrgAndPosition4Message(person, adminOrg, position, POSITION);
        }
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            dismissRelations = tenureDomainService.queryDismissByPersonAndOrgAndJob4Message(person, adminOrg, job, JOB);
        }
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            dismissRelations = tenureDomainService.queryDismissByPersonAndOrgAndStdPosition4Message(person, adminOrg, standardPosition, STANDARD_POSITION);
        }
        if (null != dismissRelations && dismissRelations.length != 0) {
            //更新
            long currUserId = RequestContext.get().getCurrUserId();
            Date date = new Date();
            // Only the first match is updated.
            DynamicObject dismissRelation = dismissRelations[0];
            dismissRelation.set("modifier", currUserId);
            dismissRelation.set("modifytime", date);
            // empposrel is copied here, unlike in updateDismissRelationalConfig4Dismiss, so when
            // the map holds it the matched row takes the id from the message.
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                // 人员、组织不进行设置
                if ("person".equals(entry.getKey()) || "adminorg".equals(entry.getKey())) {
                    continue;
                }
                dismissRelation.set(entry.getKey(), entry.getValue());
            }
            tenureDomainService.updateDismissRelation(dismissRelation);
            LOG.info("updateDismissRelation:{}", dismissRelation);
            return ApiResult.success(ResManager.getLocaleString("免职任职经历管理关系表更新成功。","TenureApplicationService_3","tdc-tdcs-business"));
        }
        //新增
        insertDismissRelationData(paramMap);
        LOG.info("insertDismissRelationData,paramMap:{}", paramMap);
        return ApiResult.success(ResManager.getLocaleString("免职任职经历管理关系表更新成功。","TenureApplicationService_3","tdc-tdcs-business"));
    }

    /**
     * 免职处理更新任职经历管理关系
     * @param paramMap
     * @return
     */
    public ApiResult updateDismissRelationalConfig(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        LOG.info("updateDismissRelationalConfig, paramMap:{}", paramMap);
        //员工及其他查询条件
        Object employee = paramMap.get("employee");
        Object position = paramMap.get("position");
        Object positionType = paramMap.get(POSITION_TYPE);
        //以上为查询

        //查询免任经历记录
        DynamicObject dismissRelation = null;
        if (null != position && POSITION.equals(positionType)) {
            // These lookups match on employee rather than person and org, and each query returns a
            // single row or null.
            dismissRelation = tenureDomainService.queryDismissRelationByEmpAndPosition(employee, position, POSITION);
        }
        Object job = paramMap.get("job");
        if (null != job && JOB.equals(positionType)) {
            dismissRelation = tenureDomainService.queryDismissRelationByEmpAndJob(employee, job, JOB);
        }
        Object standardPosition = paramMap.get(STANDARD_POSITION_STR);
        if (null != standardPosition && STANDARD_POSITION.equals(positionType)) {
            dismissRelation = tenureDomainService.queryDismissRelationByEmpAndStandardPosition(employee, standardPosition, STANDARD_POSITION);
        }
        //判断是 更新 or 新增
        if (null == dismissRelation) {
            //新增
            insertDismissRelationData(paramMap);
            LOG.info("insertDismissRelationData");
            return ApiResult.success(ResManager.getLocaleString("免职任职经历管理关系表更新成功。","TenureApplicationService_3","tdc-tdcs-business"));
        }
        //更新
        long currUserId = RequestContext.get().getCurrUserId();
        Date date = new Date();
        dismissRelation.set("modifier", currUserId);
        dismissRelation.set("modifytime", date);
        // Every map key is copied, including person, adminorg and empposrel; this runs after the
        // audit fields, so matching keys in the map replace them.
        paramMap.forEach(dismissRelation::set);
        tenureDomainService.updateDismissRelation(dismissRelation);
        LOG.info("updateDismissRelation");
        return ApiResult.success(ResManager.getLocaleString("免职任职经历管理关系表更新成功。","TenureApplicationService_3","tdc-tdcs-business"));
    }

    /**
     * Follows the same template, fill and save flow as insertRelationalData, but for the
     * dismissal-relation entity.
     */
    private void insertDismissRelationData(Map<String, Object> paramMap) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        DynamicObject emptyDy = tenureDomainService.getDismissRelationEmptyDy();
        //2.设置属性值
        buildDynamicObject(paramMap, emptyDy);
        //3.新增
        tenureDomainService.saveDismissRelation(emptyDy);
    }

    // 绩效确认表单保存操作
    public boolean save(DynamicObjectCollection dynamicObjectCollection, long employeeId, String deleteRowIdList) {
        // 记录保存是否成功
        boolean result = true;
        // 获取当前登录用户id
        long currUserId = RequestContext.get().getCurrUserId();
        // 获取当前时间
        Date now = new Date();
        // 只处理来源为10的数据
        List<DynamicObject> list = dynamicObjectCollection.stream()
                .filter(dynamicObject -> HANDLER_INPUT.equals(dynamicObject.getString("source")))
                .collect(Collectors.toList());
        // 新增的绩效人员记录
        List<DynamicObject> addList = Lists.newArrayList();
        // 参数为主键的绩效人员记录id的绩效记录才更新
        List<Object> pkIdList = Lists.newArrayList();
        // 主键为人员绩效记录id， 绩效rowid为value，list转为map , 这里使用线程安全的map
        Map<Long, DynamicObject> map = Maps.newConcurrentMap();
        // Rows with a performance id are queued for update, keyed by that id; rows without one are
        // copied into new performance records for insert. Example: ids 5, 0 and 7 give pkIdList
        // [5, 7], map keys 5 and 7, and one record in addList.
        list.forEach(dynamicObject -> {
            long id = dynamicObject.getLong("performance.id");
            DynamicObject emptyDynamic = PERFORMANCE_HELPER.generateEmptyDynamicObject();
            // 主键id不为0，存在于人员绩效记录表
            if (id != 0L) {
                pkIdList.add(id);
                map.put(id, dynamicObject);
            } else {
                // 主键id为0，则不存在于人员绩效记录表，直接新增
                setValue(dynamicObject, emptyDynamic, employeeId, currUserId, now);
                addList.add(emptyDynamic);
            }
        });

        // 待更新的数据
        List<DynamicObject> updateList = Lists.newArrayList();
        // 获取数据库存在的数据
        DynamicObject[] dataBaseData = PERFORMANCE_HELPER.query("id,employee,check_startdate,check_enddate,checkmode,score,level,source,checkname,rangetype,modifier,modifytime,creator,createtime", new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
        // The query returns only stored rows whose ids are in pkIdList, so each row matched here
        // has a form row in the map.
        if (dataBaseData != null && dataBaseData.length > 0) {
            // 根据当前人员绩效记录id，去map中取绩效rowid值，判断是否为null，为null则不更新，不为null则更新
            Arrays.stream(dataBaseData).forEach(dynamicObject -> {
                long pkId = dynamicObject.getLong("id");
                DynamicObject currentDynamic = map.get(pkId);
                if (null == currentDynamic) {
                    return;
                }
                // Passing the stored creator and createtime keeps those values through the update.
                // setValue also copies them into modifier and modifytime, which the next two lines
                // replace with the current user and time.
                setValue(currentDynamic, dynamicObject, employeeId, dynamicObject.getLong("creator.id"), dynamicObject.getDate("createtime"));
                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);
                updateList.add(dynamicObject);
            });
        }

        // Deletes, inserts and updates share one transaction. Any exception marks it for rollback,
        // is logged and makes the method return false instead of throwing; the handle is closed on
        // both paths.
        TXHandle required = TX.required();
        try {
            if (HRStringUtils.isNotEmpty(deleteRowIdList)) {
                // The delete ids arrive as a Base64-serialized List. A payload of any other type
                // fails the cast inside the try and rolls back the whole save.
                List<Object> deleteList = (List<Object>) SerializationUtils.deSerializeFromBase64(deleteRowIdList);
                if (!CollectionUtils.isEmpty(deleteList)) {
                    PERFORMANCE_HELPER.delete(deleteList.toArray());
                }
            }

            if (addList.size() > 0) {
                SaveServiceHelper.save(addList.toArray(new DynamicObject[]{}));
            }
            if (updateList.size() > 0) {
                SaveServiceHelper.update(updateList.toArray(new DynamicObject[]{}));
            }
        } catch (Exception e) {
            required.markRollback();
            LOG.error(" PerformancePlugin  save  error  ", e);
            result = false;
        } finally {
            required.close();
        }
        return result;
    }

    //设值
    private void setValue(DynamicObject source, DynamicObject target, long employeeId, long currUserId, Date now) {
        // Copies the assessment fields from a form row onto a performance record and binds it to
        // employeeId. The currUserId and now arguments fill both the creator and modifier fields,
        // which save relies on when it passes the stored creator for updates.
        target.set("employee", employeeId);
        target.set("check_startdate", source.getDate("check_startdate"));
        target.set("check_enddate", source.getDate("check_enddate"));
        target.set("checkmode", source.getString("checkmode"));
        target.set("score", source.getBigDecimal("score"));
        target.set("level", source.getString("level"));
        target.set("source", source.getString("source"));
        target.set("checkname", source.getString("checkname"));
        target.set("rangetype", source.getString("rangetype"));
        target.set("modifier", currUserId);
        target.set("modifytime", now);
        target.set("creator", currUserId);
        target.set("createtime", now);
    }

    /**
     * Reads the department employee's current employment record. It returns success with a
     * parameter map when the change is a turnover or retirement, or when the post is managerial;
     * otherwise it returns a failure result. Example: a turnover on a non-managerial position
     * still yields the map, while another change category on that post yields the management-post
     * failure.
     */
    private ApiResult buildParam(long chgCategoryId, Object depEmpId) {
        ExternalService externalService = new ExternalService();
        Map<String, Object> paramMap = Maps.newHashMap();
        // Only the current version of the employment record is read.
        DynamicObject empExpInfo = externalService.empPosOrgRelQueryOneByQFilter("id,employee.id,position.id,stdposition.id,apositiontype,job.id,adminorg.id",
                new QFilter[]{new QFilter("depemp", "=", depEmpId), new QFilter("iscurrentversion", "=", "1")});
        if (Objects.isNull(empExpInfo)) {
            return CommonUtils.buildApiResult(Boolean.FALSE,ResManager.getLocaleString("当前部门人无法查询到任职经历。","TenureApplicationService_10","tdc-tdcs-business"));
        }

        // Turnover and retirement count as dismissals and skip the managerial-post requirement.
        boolean isDismiss = ChangeTypeEnum.TURNOVER.getNumber() == chgCategoryId ||
                ChangeTypeEnum.RETIRED.getNumber() == chgCategoryId;

        long adminOrgId = empExpInfo.getLong("adminorg.id");
        long positionId = empExpInfo.getLong("position.id");
        long jobId = empExpInfo.getLong("job.id");
        long stdPositionId = empExpInfo.getLong("stdposition.id");
        String positionType = empExpInfo.getString("apositiontype");

        DynamicObject dynamicObject = null;
        boolean isManageType = false;
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            // When the position cannot be found, this branch does not fail: dynamicObject stays
            // null, and only a dismissal lets the call go on.
            dynamicObject = externalService.queryPositionById("id,positiontype.ismanagetype", positionId);
            if (null != dynamicObject) {
                isManageType = dynamicObject.getBoolean("positiontype.ismanagetype");
            }
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            dynamicObject = externalService.queryJobById("id,jobseq.id", jobId);
            if (null == dynamicObject) {
                return CommonUtils.buildApiResult(Boolean.FALSE, ResManager.loadKDString("员工任职任岗模式为职位，但无法根据职位ID查询到相应职位。", "TenureApplicationService_5", "tdc-tdcs-business"));
            }
            long jobSeqId = dynamicObject.getLong("jobseq.id");
            isManageType = externalService.isJobManager(jobSeqId);
        } else if (PositionTypeEnum.STANDARD_POSITION.getNumber().equals(positionType)) {
            dynamicObject = externalService.queryStdPositionById("id,positiontype.id", stdPositionId);
            if (null == dynamicObject) {
                return CommonUtils.buildApiResult(Boolean.FALSE, ResManager.getLocaleString("员工任职任岗模式为标准岗位，但无法根据标准岗位ID查询到相应标准岗位。", "TenureApplicationService_6", "tdc-tdcs-business"));
            }
            long positionTypeId = dynamicObject.getLong("positiontype.id");
            isManageType = externalService.isManager(positionTypeId);
        }

        // Dismissals pass whatever the lookup found; other categories need a found record that is
        // also managerial.
        if (isDismiss || !HRObjectUtils.isEmpty(dynamicObject)) {
            LOG.info("tlmg-position-id:{} job-id {} ,standardposition-id {},ismanagetype:{}", positionId, jobId, stdPositionId, isManageType);
            if (isDismiss || isManageType) {
                //从消息带数据过来
                paramMap.put("empposrel", empExpInfo.getLong("id"));
                paramMap.put("employee", empExpInfo.getLong("employee.id"));
                paramMap.put(POSITION_TYPE, positionType);
                paramMap.put("adminorg", adminOrgId);
                // Zero ids are left out, so the update methods get null for that key and skip the
                // lookup that needs it.
                if (positionId != 0) {
                    paramMap.put("position", positionId);
                }
                if (jobId != 0) {
                    paramMap.put("job", jobId);
                }
                if (stdPositionId != 0) {
                    paramMap.put(STANDARD_POSITION_STR, stdPositionId);
                }

                paramMap.put("employee", empExpInfo.getLong("employee.id"));
                return ApiResult.success(paramMap);
            }

        }
        return CommonUtils.buildApiResult(Boolean.FALSE,ResManager.getLocaleString("仅管理岗可生成任期数据。","TenureApplicationService_7","tdc-tdcs-business"));
    }

    // 组装消息内容
    private ApiResult buildMessageBody(Map<String, Object> messageBody, long chgCategoryId) {
        // Fills messageBody in place with ids read from the change record and returns null on
        // success. A non-null result is the failure to report, and preCheck relies on that
        // convention.
        ExternalService externalService = new ExternalService();
        //查询人事事务变动记录信息
        Map<String, Object> returnData = externalService.getPerIdByChgCategoryId((Long) messageBody.get("recordId"));
        // The response must carry a Boolean success flag; an empty response or a false flag ends
        // the call with a failure result.
        if (CollectionUtils.isEmpty(returnData) || !(Boolean) returnData.get("success")) {
            LOG.error("Changed-transaction-records-cannot-be-queried-by-recordId,errorMsg:{}", returnData == null ? null : returnData.get("errorMsg"));
            return CommonUtils.buildApiResult(Boolean.FALSE,ResManager.getLocaleString("查询“人事事务变动记录信息”失败。","TenureApplicationService_2","tdc-tdcs-business"));
        }
        //设置人事事务变动记录关系
        Map<String, Object> data = (Map<String, Object>) returnData.get("data");
        LOG.info("tlmg-getPerIdByChgCategoryId:{}", data);
        // The nested data entry holds a list of maps keyed by entity name; each entry is read for
        // employee, department-employee and person boids.
        List<Map<String, Map<String, Object>>> perIdList = (List<Map<String, Map<String, Object>>>) data.get("data");
        //设置人员|employeeId|depEmpId
        perIdList.forEach(perIdMap -> {
            Map<String, Object> empMap = perIdMap.get("hrpi_employee");
            Map<String, Object> depMap = perIdMap.get("hrpi_depemp");
            Map<String, Object> personMap = perIdMap.get("hrpi_person");
            if (!CollectionUtils.isEmpty(empMap)) {
                Object value = empMap.get("boid");
                // Employee and person boids fill both the new and the old key with the same value;
                // missing or zero boids are skipped. With several entries, later ones overwrite
                // earlier ones.
                if (!Objects.isNull(value) && ((Long) value) != 0L) {
                    messageBody.put("newEmployeeId", value);
                    messageBody.put("oldEmployeeId", value);
                }
            }

            if (!CollectionUtils.isEmpty(personMap)) {
                Object value = personMap.get("boid");
                if (!Objects.isNull(value) && ((Long) value) != 0L) {
                    messageBody.put("newPersonId", value);
                    messageBody.put("oldPersonId", value);
                }
            }

            if (!CollectionUtils.isEmpty(depMap)) {
                String depChgMode = (String) depMap.get("chgmode");
                // chgmode decides which side the department employee fills: "0" sets newDepEmpId,
                // "2" sets oldDepEmpId, and other codes are ignored. chgmode must be present
                // whenever the depemp map is non-empty, because switching on a null string throws.
                switch (depChgMode) {
                    case "0":
                        messageBody.put("newDepEmpId", depMap.get("boid"));
                        break;
                    case "2":
                        messageBody.put("oldDepEmpId", depMap.get("boid"));
                        break;
                    default:
                        break;
                }
            }
        });
        // 退休、离职时，优先取主任职的部门人作为原部门人
        if (ChangeTypeEnum.RETIRED.getNumber() == chgCategoryId || ChangeTypeEnum.TURNOVER.getNumber() == chgCategoryId) {
            // Collects every department-employee boid in the change, parsed through its string
            // form so Long and Integer values both work.
            Set<Object> depEmpSet = perIdList.stream().filter(item -> !CollectionUtils.isEmpty(item.get("hrpi_depemp")) && !Objects.isNull(item.get("hrpi_depemp").get("boid")))
                    .map(item -> Long.parseLong(String.valueOf(item.get("hrpi_depemp").get("boid"))))
                    .collect(Collectors.toSet());
            DynamicObject[] orderByStartDate = externalService.queryEmpExpOrderByStartDate("id,depemp,isprimary",
                    new QFilter[]{new QFilter("iscurrentversion", "=", "1"), new QFilter("depemp", "in", depEmpSet)});

            if (orderByStartDate.length > 0) {
                // A primary employment record wins; if none is primary, the first row in the
                // query's order is used. This replaces any oldDepEmpId set from chgmode above.
                long depEmpId = Arrays.stream(orderByStartDate).filter(item -> "1".equals(item.getString("isprimary"))).findFirst().orElseGet(() -> orderByStartDate[0]).getLong("depemp");
                messageBody.put("oldDepEmpId", depEmpId);
            }
        }

        LOG.info("tlmg-messageBody:{}", messageBody);
        return null;

    }

    /**
     * 任免信息登记同步任职经历节点
     *
     * @param messageBody 消息体
     */
    public void updateDismissRelationalConfig(Map<String, Object> messageBody, Map<String, Object> coordinationMap) {
        // preCheck both validates and fills messageBody; a null result means it has already
        // written the reason into coordinationMap.
        Long chgCategoryId = preCheck(messageBody, coordinationMap);
        if (chgCategoryId == null) {
            return;
        }
        // Only categories that ChangeTypeEnum marks as ending a relation are handled; for others,
        // coordinationMap is left untouched after preCheck.
        if (ChangeTypeEnum.isFailureRelational(chgCategoryId)) {
            // The old department employee is used because the dismissal concerns the post being
            // left.
            ApiResult apiResult = buildParam(chgCategoryId, messageBody.get("oldDepEmpId"));
            if (apiResult.getSuccess()) {
                Map<String, Object> paramMap = (Map<String, Object>) apiResult.getData();
                paramMap.put("variationtypeid", chgCategoryId);
                // person comes from the filled-in message, not from the employment record.
                paramMap.put("person", messageBody.get("newPersonId"));
                apiResult = updateDismissRelationalConfig4Message(paramMap);
            }
            LOG.info("updateDismissRelationalConfig,apiResult:{}", apiResult);
            // A failure from buildParam and a result from the update are both mapped through
            // buildResultMap, so either one reaches the coordination map.
            buildResultMap(coordinationMap, apiResult);
        }

    }

    /**
     * 其他任期的任免信息登记同步任职经历节点
     */
    public void updateRelationalConfig(Map<String, Object> messageBody, Map<String, Object> coordinationMap) {
        Long chgCategoryId = preCheck(messageBody, coordinationMap);
        if (chgCategoryId == null) {
            return;
        }
        //更新
        if (ChangeTypeEnum.isUpdateRelational(chgCategoryId)) {
            // newPersonId must be a boxed Long; when it is absent, 0 is written as person.
            long personId = messageBody.get("newPersonId") == null ? 0 : (long)messageBody.get("newPersonId");
            //从消息带数据过来
            ApiResult apiResult = buildParam(chgCategoryId, messageBody.get("newDepEmpId"));
            if (apiResult.getSuccess()) {
                Map<String, Object> paramMap = (Map<String, Object>) apiResult.getData();
                paramMap.put("person", personId);
                apiResult = updateRelationalConfig4Message(paramMap);
            }
            LOG.info("updateRelationalConfig,apiResult:{}", apiResult.toString());
            buildResultMap(coordinationMap, apiResult);
        }
    }

    /**
     * Returns the parsed change-category id when processing should go on, or null after recording
     * the reason in coordinationMap.
     */
    private Long preCheck(Map<String, Object> messageBody, Map<String, Object> coordinationMap) {
        Object chgCategoryIdOb = messageBody.get("chgcategoryId");
        if (Objects.isNull(chgCategoryIdOb)) {
            buildResultMap(coordinationMap, CoordTaskStatusEnum.NOT_EXECUTE,ResManager.getLocaleString("变动类型ID为空。","TenureApplicationService_0","tdc-tdcs-business"));
            return null;
        }
        // String.valueOf followed by parseLong accepts a Long, an Integer or a numeric string
        // alike; for example "42" gives 42. A non-numeric value throws.
        long chgCategoryId = Long.parseLong(String.valueOf(chgCategoryIdOb));
        //判断是否是支持的变动情况
        if (Objects.isNull(ChangeTypeEnum.getEnumByNumber(chgCategoryId))) {
            buildResultMap(coordinationMap, CoordTaskStatusEnum.NOT_EXECUTE,ResManager.getLocaleString("当前不是待处理的变动类型。","TenureApplicationService_1","tdc-tdcs-business"));
            return null;
        }
        //组装参数
        ApiResult returnData = buildMessageBody(messageBody, chgCategoryId);
        if (returnData != null) {
            // A failed change-record lookup is recorded with status FALSE, unlike the NOT_EXECUTE
            // used for missing or unsupported categories.
            buildResultMap(coordinationMap, CoordTaskStatusEnum.FALSE, returnData.getData());
            return null;
        }
        LOG.info(MessageFormat.format("message-body-parameter-chgCategoryId:{0}", chgCategoryIdOb));
        return chgCategoryId;
    }



    private void buildResultMap(Map<String, Object> map, CoordTaskStatusEnum taskStatus, Object taskInfo) {
        map.put("taskStatus", taskStatus.getStatus());
        map.put("taskInfo", taskInfo);
    }

    private void buildResultMap(Map<String, Object> map, ApiResult apiResult) {
        // A successful result maps to SUCCESS and a failure to NOT_EXECUTE; the result's data
        // becomes taskInfo in both cases.
        CoordTaskStatusEnum statusEnum = apiResult.getSuccess() ? CoordTaskStatusEnum.SUCCESS : CoordTaskStatusEnum.NOT_EXECUTE;
        buildResultMap(map, statusEnum, apiResult.getData());
    }

    /**
     * 根据任命ID查询任职经历管理关系记录
     * @param appointId
     * @return
     */
    public DynamicObject queryRelationByAppointId(String selectedProperties, long appointId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        // Simple delegation; the selected properties are passed through unchanged.
        return tenureDomainService.queryRelationByAppointId(selectedProperties, appointId);
    }

    /**
     * 根据免任表单ID查询免任经历记录
     * @param dismissBillId
     * @return
     */
    public DynamicObject queryDismissRelationByDismissId(String selectedProperties, long dismissBillId) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        // Simple delegation to the domain service, with the property list passed through as given.
        return tenureDomainService.queryDismissRelationByDismissId(selectedProperties, dismissBillId);
    }

    /**
     * 根据员工任现职经历ID查询任职经历管理关系记录
     * @param empPosRelIdList
     * @return
     */
    public DynamicObject[] queryRelationalByEmpPosRelId(List<Long> empPosRelIdList) {
        TenureDomainService tenureDomainService = new TenureDomainService();
        // Simple delegation; the id list is passed on without filtering or deduplication.
        return tenureDomainService.queryRelationalByEmpPosRelId(empPosRelIdList);
    }

}
