/*
 * Wraps the hrpi personnel services for the rest of the application. Most methods forward ids to a
 * remote service through HRMServiceHelper.invokeHRMPService and cast its untyped result; the rest
 * query the hrpi_empposorgrel, hrpi_perserlen and hrpi_pereduexp entities directly through
 * HRBaseServiceHelper. Remote wrappers that catch exceptions log them and return an empty
 * collection, while the others let failures reach the caller. Some methods chain: getSupervisor
 * finds the primary depemp_id with getPrimaryEmposorgrels and then asks
 * getDirectSuperiorByDepempId, and getUserIdFromPersonId builds the request map for
 * getUserIdByPersonInfo. The static helpers and filters are shared by every instance and call.
 */
package kd.tdc.tdcs.bussiness.application.external;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 调hrpi服务
 */
public class HrpiService
{
    private static final Log logger = LogFactory.getLog(HrpiService.class);
    /**
     * Shared helper for the assignment entity, used by getEmpJobRelByEmpProsel and
     * getPrimaryEmpPosOrgRelByPersonIds.
     */
    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL = new HRBaseServiceHelper(
            "hrpi_empposorgrel");

    private static final HRBaseServiceHelper HRPI_PERSERLEN_HELPER = new HRBaseServiceHelper(
            "hrpi_perserlen");

    private static final HRBaseServiceHelper HRPI_EDU_EPX_HELPER = new HRBaseServiceHelper(
            "hrpi_pereduexp");

    /**
     * Static filters reused unchanged by every getPrimaryEmpPosOrgRelByPersonIds call, so they
     * must never be modified in place.
     */
    private static final QFilter IS_CURRENT_VERSION = new QFilter("iscurrentversion", "=",
            '1');

    private static final QFilter EFFECTIVE_DATA_STATUS = new QFilter("datastatus",
            "=", "1");

    /**
     * Sends the id list along with the fixed type "employee". If the call throws, the exception is
     * logged and an empty map is returned. The result is logged on both paths.
     */
    public Map<Object, Object> checkEmployeeStatus(List<Object> empIds) {
        Map<Object, Object> employeeStatus = Maps.newHashMap();
        try {
            // 返回Object类型
            employeeStatus = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIEmployeeService", "checkEmployeeStatus",
                    new Object[] { empIds , "employee" });
        }
        catch (Exception exception) {
            logger.error(
                    "IHRPIEmployeeService###checkEmployeeStatus#throw-exception,empId:{}",
                    empIds, exception);
        }
        logger.info(
                "IHRPIEmployeeService###checkEmployeeStatus#empId:{},personBaseInfoMap:{}",
                empIds, employeeStatus);
        return employeeStatus;
    }


    /**
     * Same fallback pattern as getPersonBaseInfo, except that a successful result is not logged.
     */
    public Map<String, Object> getPersonInfo(long personId) {
        Map<String, Object> personBaseInfoMap = Maps.newHashMap();
        try {
            // 返回Object类型
            personBaseInfoMap = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "getPersonInfo",
                    new Object[] { personId });
        }
        catch (Exception exception) {
            logger.error(
                    "IHRPIPersonService###getPersonInfo#throw-exception,personId:{}",
                    personId, exception);
        }
        return personBaseInfoMap;
    }

    /**
     * 根据人员ID查询人员基本信息
     * 
     * @param personId - 人员ID
     * @return - 人员基本信息
     */
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        // Starts as an empty map, so a failed call returns an empty map. If the service returns
        // null, the cast passes that null through to the caller.
        Map<String, Object> personBaseInfoMap = Maps.newHashMap();
        try {
            // 返回Object类型
            personBaseInfoMap = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "getPersonBaseInfo",
                    new Object[] { personId });
        }
        catch (Exception exception) {
            logger.error(
                    "IHRPIPersonService###getPersonBaseInfo#throw-exception,personId:{}",
                    personId, exception);
        }
        logger.info(
                "IHRPIPersonService###getPersonBaseInfo#personId:{},personBaseInfoMap:{}",
                personId, personBaseInfoMap);
        return personBaseInfoMap;
    }

    /**
     * 根据人员ID查询人员数据
     * 
     * @param personIds - 人员ID集合
     * @return - 人员信息集合
     */
    public List<Map<String, Object>> listPersonInfo(List<Long> personIds) {
        // Calls the remote method "listPersonInfos". On an exception the empty list is returned.
        List<Map<String, Object>> listPersonInfo = Lists.newArrayList();
        try {
            // 返回Object类型
            listPersonInfo = (List) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "listPersonInfos",
                    new Object[] { personIds });
        }
        catch (Exception exception) {
            logger.error(
                    "IHRPIPersonService###listPersonInfos#throw-exception,personIds:{}",
                    personIds, exception);
        }
        return listPersonInfo;
    }

    /**
     * 根据员工ID查询员工信息
     * 
     * @param employeeId
     * @return
     */
    public Map<String, Object> getEmployee(Long employeeId) {
        Map<String, Object> resultMap = Maps.newHashMap();
        try {
            // An exception here is logged at info level, not error level, and the empty map is
            // returned.
            resultMap = (Map) HRMServiceHelper.invokeHRMPService(
                    "hrpi", "IHRPIEmployeeService", "getEmployee",
                    new Object[] { employeeId });
        }
        catch (Exception exception) {
            logger.info(
                    "IHRPIEmployeeService###getEmployee#throw-exception#employeeId:{}",
                    employeeId, exception);
        }
        logger.info(
                "IHRPIEmployeeService###getEmployee#employeeId:{} ,resultMap:{}",
                employeeId, resultMap);
        return resultMap;
    }

    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        List<Map<String, Object>> resultList = Lists.newArrayList();
        try {
            // Forwards the whole id list in one call. A thrown exception leaves the empty list as
            // the result.
            resultList = (List) HRMServiceHelper.invokeHRMPService(
                    "hrpi", "IHRPIEmployeeService", "listEmployees",
                    new Object[] { employeeIds });
        }
        catch (Exception exception) {
            logger.info(
                    "IHRPIEmployeeService###listEmployees#throw-exception#employeeIds:{}",
                    employeeIds, exception);
        }
        logger.info(
                "IHRPIEmployeeService###listEmployees#employeeIds:{} ,resultList:{}",
                employeeIds, resultList);
        return resultList;
    }

    /**
     * 根据人员ID和子实体实体查询实体
     * 
     * @param personIds
     * @param selectProps
     * @param qFilter
     * @param attachEntityName
     * @return
     */
    public List<Map<String, Object>> listBatchPropPersonAttach(
            List<Long> personIds, String selectProps, QFilter qFilter, String attachEntityName) {
        List<Map<String, Object>> resultList = Lists.newArrayList();
        try {
            // Passes the caller's QFilter unchanged to the remote service, which applies it to
            // attachEntityName.
            resultList = (List) HRMServiceHelper.invokeHRMPService(
                    "hrpi", "IHRPIPersonService",
                    "listBatchPropPersonAttachs",
                    new Object[] { personIds, selectProps, qFilter, attachEntityName });
        }
        catch (Exception exception) {
            logger.info(
                    "IHRPIEmployeeService###listBatchPropPersonAttachs#throw-exception#employeeIds:{}",
                    personIds, exception);
        }
        logger.info(
                "IHRPIEmployeeService###listBatchPropPersonAttachs#personIds:{} ,resultList:{}",
                personIds, resultList);
        return resultList;
    }

    /**
     * 根据员工id和子实体查询子实体
     * 
     * @param employeeIds
     * @param selectProps
     * @param attachEntityName
     * @return
     */
    public List<Map<String, Object>> listBatchPropEmployeeAttach(
            List<Long> employeeIds, String selectProps, String attachEntityName) {

        // Has no try/catch, so remote exceptions propagate. The cast is unchecked, so a result of
        // a different shape only fails later when elements are read.
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIEmployeeService",
                "listBatchPropEmployeeAttachs",
                new Object[] { employeeIds, selectProps, attachEntityName });
    }

    /**
     * 根据UserId查询信息
     *
     * @param userId
     * @return
     */
    public Map<String, Object> getPersonInfoByUserId(long userId) {
        // Not guarded, so exceptions from the remote call propagate to the caller.
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelIdByUserId",
                        new Object[]{userId});
        // A non-empty response must hold a Boolean under "success", because the cast unboxes it.
        // An empty response or success=false yields a new mutable empty map.
        if (CollectionUtils.isEmpty(responseMap) || !((boolean) responseMap.get("success"))) {
            //调用失败
            logger.info("===========HrpiService=== call getPersonInfoByUserId fail===");
            return new HashMap<>();
        }

        // The person data sits under "data". An empty or missing entry also yields a new empty map
        // rather than null.
        Map<String, Object> dataMap = (Map<String, Object>) responseMap.get("data");
        if(CollectionUtils.isEmpty(dataMap)){
            logger.info("===========HrpiService=== getPersonInfoByUserId data is null===");
            return new HashMap<>();
        }

         return dataMap;
    }


    /**
     * 根据OrgID，获取部门主责人
     *
     * @param orgId  组织Id
     * @return
     */
    public List<Map<String, Object>> getMainChargeInfoByOrg(long orgId) {
        // The service takes a list of orgs, so the single id is wrapped in a one-element list. The
        // raw result is returned unchecked and uncaught.
        return (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIWorkRoleService", "getMainChargeByOrg",
                new Object[]{Lists.newArrayList(orgId)});
    }

    /**
     * 根据depempId获取直接上级
     * 一般用于获取员工上级是谁
     * @param depEmpLongId: depemp_id
     * @return 上级workRole数据
     */
    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(long depEmpLongId) {
        long start = System.currentTimeMillis();
        // Wraps the id in a list. The returned map is keyed by depemp id, which getSupervisor
        // relies on to read the entry back.
        return (Map<Long, List<Map<String, Object>>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIWorkRoleService", "getDirectSuperiorByDepempId",
                new Object[]{Lists.newArrayList(depEmpLongId)});
    }


    /**
     * 根据人员ID获取对应userId
     * @param idMaps 集合
     */
    public List<Long> getUserIdByPersonInfo(Map<String, List<Long>> idMaps){
        // The response must contain a Boolean "success". On success, "data" must be a HashMap
        // whose values are maps of type name to id.
        Map<String, Object> userInfo = (Map<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo",
                        new Object[]{idMaps});
        if (!(boolean)userInfo.get("success")) {
            return new ArrayList<>();
        }
        Map<Long,Object> personMap = (HashMap)userInfo.get("data");
        List<Long> idList = new ArrayList<>();
        // From every entry, only the value under key "user" is kept. For example, data {7:
        // {"user": 42, "person": 7}} gives [42]. Entries without "user" add nothing, and
        // duplicates are kept.
        Iterator<Map.Entry<Long, Object>> iterator = personMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map<String,Long> value = (Map<String, Long>) iterator.next().getValue();
            List<Long> userList = value.entrySet().stream().filter(x -> "user".equals(x.getKey()))
                    .map(a -> a.getValue())
                    .collect(Collectors.toList());
            idList.addAll(userList);
        }
        return idList;
    }


    /**
     * 根据主键获取员工任职信息。
     *
     * @param fields  所查字段
     * @param pkValue   实体主键
     * @return
     */
    public DynamicObject getEmpJobRelByEmpProsel(String fields, long pkValue) {

        // Loads one assignment row by primary key, returning only the comma-separated fields.
        return HRPI_EMPPOSORGREL.queryOne(fields, pkValue);

    }

    /**
     * 查询1条员工服务历程信息
     * @param selectProperties 所选字段
     * @param qFilters 过滤条件
     * @return
     */
    public DynamicObject perSerLenQueryOne(String selectProperties, QFilter[] qFilters) {
        // Delegates to the shared hrpi_perserlen helper. Callers supply every filter, including
        // any version or status filter.
        return HRPI_PERSERLEN_HELPER.queryOne(selectProperties, qFilters);
    }

    /**
     * 查询1条员工教育经历信息
     * @param selectProperties 所选字段
     * @param qFilters 过滤条件
     * @return
     */
    public DynamicObject queryEducation(String selectProperties, QFilter[] qFilters) {
        // Delegates to the shared hrpi_pereduexp helper. getEducation adds the person and
        // highest-degree filters.
        return HRPI_EDU_EPX_HELPER.queryOne(selectProperties, qFilters);
    }

    /**
     * 获取员工司龄
     * @return companySerInterval 员工在集团的司龄
     */
    public double getCompanyServiceAge(long employeeId) {
        // 过滤条件
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        // 获取司龄字段
        DynamicObject dynamicObject = perSerLenQueryOne(
                "firstjoincomdate,joinworktime,adjustcomtime", new QFilter[]{idFilter});
        // When there is no service-length record, the age is 0.
        if (ObjectUtils.isEmpty(dynamicObject)) {
            return 0;
        }
        // 获取当前到第一次入职的年差值
        Date firstJoinComDate = dynamicObject.getDate("firstjoincomdate");
        // A missing first join date adds nothing. Otherwise HRDateTimeUtils.dateDiff gives the
        // difference in years ("yyyy") from that date to now.
        BigDecimal diffCom = firstJoinComDate == null ? BigDecimal.ZERO
                : BigDecimal.valueOf(HRDateTimeUtils.dateDiff("yyyy", firstJoinComDate,
                        new Date()));
        // Adds the stored adjustment (adjustcomtime) to the elapsed years. This assumes
        // adjustcomtime is never null on the record.
        BigDecimal comSerCount = dynamicObject.getBigDecimal("adjustcomtime").add(diffCom);
        // Rounds half up. For example, adjustment 1.505 plus 3 years
        // gives 4.505, which rounds to 4.51.
        return comSerCount.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 获取员工最高学历
     * @param personId
     * @return
     */
    public DynamicObject getEducation(long personId) {
        // ishighestdegree is matched as the string "1". Only one row is read, so if several rows
        // are flagged, which one is returned depends on the query.
        QFilter personIdFilter = new QFilter("person", "=", personId);
        QFilter highestEduFilter = new QFilter("ishighestdegree", "=", "1");
        return queryEducation(
                "id,education,education.name", new QFilter[]{personIdFilter, highestEduFilter});
    }

    /**
     * 根据人员ID获取主任职的depemp_id
     * @param personId
     * @return
     */
    public String getPrimaryEmposorgrels(long personId) {
        // The result is each of the person's assignments as a map.
        List<Map<String, Object>> empPosOrgRelList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIPersonService", "listEmpposorgrels",
                new Object[]{personId});
        // A null or empty list gives "", which getSupervisor treats as "no primary assignment".
        if (CollectionUtils.isEmpty(empPosOrgRelList)) {
            return "";
        }
        // 获取主任职的depemp_id
        return empPosOrgRelList.stream().filter(empPosOrgRel -> "1".equals(empPosOrgRel.get("isprimary")))
                .map(empPosOrgRel -> empPosOrgRel.get("depemp_id")).findFirst().orElse("").toString();
    }

    /**
     * 根据人员ID获取直接上级，先获取主任职，然后查询主任职的上级
     * @param personId
     * @return
     */
    public Map<String,Object> getSupervisor(long personId) {
        // depEmpId is a depemp_id string. It must be numeric, because it is parsed with
        // Long.parseLong below.
        String depEmpId = getPrimaryEmposorgrels(personId);
        logger.info("deptId ====" + depEmpId);
        // 直接上级
        Map<String,Object> dsrMap = new HashMap<>(16);
        if (HRStringUtils.isEmpty(depEmpId)) {
            return dsrMap;
        }
        Map<Long, List<Map<String, Object>>> dirextSuperMap = getDirectSuperiorByDepempId(Long.parseLong(depEmpId));
        logger.info("direct ====" + dirextSuperMap);
        if (CollectionUtils.isEmpty(dirextSuperMap)) {
            return dsrMap;
        }
        // Reads back the entry under the same depemp id as a Long key. For example, depEmpId "123"
        // looks up key 123L.
        List<Map<String,Object>> dsrList = dirextSuperMap.get(Long.parseLong(depEmpId));
        if (CollectionUtils.isEmpty(dsrList)) {
            return dsrMap;
        }
        // Only the first superior is returned. Every failure path returns the same empty, mutable
        // map instead.
        return dsrList.get(0);
    }


    /**
     * 根据人员Id和名称，获取用户Id
     *
     * @param personId  人员Id
     * @param selectType "user" "person" 等
     * @return  用户集合
     */
    public List<Long> getUserIdFromPersonId(long personId , String selectType){

        // Builds a request such as {"person": [personId]}, with selectType as the only key.
        // getUserIdByPersonInfo then keeps only the "user" values.
        Map<String, List<Long>> idMaps = new HashMap<>(16);
        List<Long> pids = new ArrayList<>();
        pids.add(personId);
        idMaps.put(selectType, pids);
        return getUserIdByPersonInfo(idMaps);

    }

    /**
     * 根据用户ID查询人员信息
     *
     * @param userIds -- 用户ID
     * @return
     */
    public Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        // A failed call is logged and returns an empty map. The mapping is logged on both paths.
        Map<String, Object> idMappingMap = Maps.newHashMap();
        try {
            // 返回Object类型
            idMappingMap = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "queryPersonInfoByUserIds",
                    new Object[]{userIds});
        } catch (Exception exception) {
            logger.error(
                    "IHRPIPersonService###queryPersonInfoByUserIds#throw-exception,userId:{}",
                    userIds, exception);
        }
        logger.info(
                "IHRPIPersonService###queryPersonInfoByUserIds#userId:{},idMappingMap:{}",
                userIds, idMappingMap);
        return idMappingMap;
    }

    /**
     * 查询人员的主任职
     *
     * @param personId -- 人员ID
     * @return
     */
    public Map<String, Object> getPrimaryEmpInfo(Long personId) {
        // The remote method is "getPrimaryEmpposorgrel". The same catch-and-log fallback as the
        // other single-person lookups applies.
        Map<String, Object> primaryEmpInfo = Maps.newHashMap();
        try {
            // 返回Object类型
            primaryEmpInfo = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "getPrimaryEmpposorgrel",
                    new Object[]{personId});
        } catch (Exception exception) {
            logger.error(
                    "IHRPIPersonService###getPrimaryEmpposorgrel#throw-exception,personId:{}",
                    personId, exception);
        }
        logger.info(
                "IHRPIPersonService###getPrimaryEmpposorgrel#personId:{},primaryEmpInfo:{}",
                personId, primaryEmpInfo);
        return primaryEmpInfo;
    }

    /**
     * 根据员工Id集合，查询员工的身份信息、组织信息、岗位信息、职位信息和职务信息
     *
     * @param empIds -- 员工ID集合
     * @return
     */
    public Map<Long, Map<String, Long>> queryPrimaryEmpInfoByEmpIds(List<Long> empIds) {

        // Reads the employee's current, business-active primary assignments and selects employee
        // so each row can be keyed by it.
        DynamicObject[] primaryEmpInfo = queryPrimaryEmpPosOrgRelByEmpIds(
                "id,person,employee,adminorg,position,stdposition,job", empIds);
        Map<Long, Map<String, Long>> resultMap = Maps
                .newHashMapWithExpectedSize(primaryEmpInfo.length);
        // Each row becomes an employee id → {person, adminorg, position, stdposition, job} map. If
        // an employee has more than one matching row, the later row overwrites the earlier one.
        Arrays.stream(primaryEmpInfo).forEach(item -> {
            Map<String, Long> idMapping = Maps.newHashMap();
            idMapping.put("person", item.getLong("person"));
            idMapping.put("adminorg", item.getLong("adminorg"));
            idMapping.put("position", item.getLong("position"));
            idMapping.put("stdposition", item.getLong("stdposition"));
            idMapping.put("job", item.getLong("job"));
            resultMap.put(item.getLong("employee"), idMapping);
        });
        return resultMap;

    }

    /**
     * 根据员工id查询员工任职信息
     *
     * @param properties - 任职信息字段
     * @param empIds     - 员工ID集合
     * @return - 所取员工id，对应的任职信息
     */
    public DynamicObject[] queryPrimaryEmpPosOrgRelByEmpIds(String properties,
                                                            List<Long> empIds) {

        // Creates a new helper on each call instead of using the shared HRPI_EMPPOSORGREL.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");

        // The filters are employee in the given list, current version, businessstatus "1" and
        // isprimary "1". They are the same filters as queryPrimaryEmpInfoByEmpId.
        return serviceHelper.queryOriginalArray(properties,
                new QFilter[]{new QFilter("employee", "in", empIds),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("isprimary", "=", "1")});
    }


    /**
     * Single-employee counterpart of queryPrimaryEmpInfoByEmpIds. It is static, so it needs no
     * instance.
     */
    public static Map<String, Long> queryPrimaryEmpInfoByEmpId(Long empId) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");

        DynamicObject primaryEmpInfo = serviceHelper.queryOriginalOne(
                "id,person,employee,adminorg,position,stdposition,job",
                new QFilter[]{new QFilter("employee", "=", empId),
                        new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1"),
                        new QFilter("isprimary", "=", "1")});
        // When no row matches, an empty map is returned. The result has no "employee" key because
        // the caller already holds empId.
        Map<String, Long> resultMap = Maps.newHashMap();
        if (!Objects.isNull(primaryEmpInfo)) {
            resultMap.put("person", primaryEmpInfo.getLong("person"));
            resultMap.put("adminorg", primaryEmpInfo.getLong("adminorg"));
            resultMap.put("position", primaryEmpInfo.getLong("position"));
            resultMap.put("stdposition", primaryEmpInfo.getLong("stdposition"));
            resultMap.put("job", primaryEmpInfo.getLong("job"));
        }
        return resultMap;

    }

    /**
     * 根据人员id查询任职信息
     *
     * @param selectProperties 选择字段
     * @param personIds 人员id集合
     * @return 所取人员id，对应的任职信息
     */
     public Map<Long, List<DynamicObject>> getPrimaryEmpPosOrgRelByPersonIds(
            String selectProperties, List<Long> personIds) {
        // Null or empty input returns Collections.emptyMap(), which cannot be modified, so callers
        // must not write into the result.
        if (CollectionUtils.isEmpty(personIds)) {
            return Collections.emptyMap();
        }
        QFilter personIdsFilter = new QFilter("person.id", "in", personIds);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        // This filters on datastatus rather than the businessstatus used by
        // queryPrimaryEmpPosOrgRelByEmpIds. Rows are sorted by start date, newest first.
        DynamicObject[] empPosArr = HRPI_EMPPOSORGREL.query(selectProperties,
                new QFilter[] {personIdsFilter, IS_CURRENT_VERSION, EFFECTIVE_DATA_STATUS,
                        isPrimaryFilter},
                "startdate DESC");
        if (Objects.isNull(empPosArr) || empPosArr.length == 0) {
            return Collections.emptyMap();
        }
        // groupingBy keeps the order in which rows arrive, so each person's list stays newest
        // first. For example, rows for person 5 dated 2 and then 1 give 5 → [row2, row1].
        return Arrays.stream(empPosArr)
                .collect(Collectors.groupingBy(p -> p.getLong("person.id")));
    }




    /**
     * 批量获取员工任职记录
     *
     *所取员工id，对应任职信息。
     */
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds) {
        // Unlike most wrappers here, a successful result is not logged. On an exception the empty
        // map is returned.
        Map<String, Object> data = Maps.newHashMap();
        try {
            data = (Map) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIEmployeeService", "listEmpJobRel",
                    new Object[]{employeeIds});
        } catch (Exception exception) {
            logger.error(
                    "IHRPIEmployeeService###listEmpJobRel#throw-exception,employeeIds:{}",
                    employeeIds, exception);
        }
        return data;
    }

}
