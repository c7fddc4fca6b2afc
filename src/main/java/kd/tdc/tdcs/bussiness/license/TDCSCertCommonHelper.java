/*
 * Keeps per-person license seats for a business scope as rows of tdcs_certdetail, each holding a
 * pid, the scope's groupid, a salted signature and hold and modify times. Each pid-based entry
 * point turns the app and object ids into a group id, loads that group's rows for the given pids,
 * recomputes each row's signature to find rows whose stored value no longer matches, and takes the
 * pids with no row as people holding no seat. Counting against the purchased total is left to
 * HRCertCommonHelper; this class only decides how many new seats to request and then writes,
 * refreshes or deletes the detail rows. Person-id variants first map ids to pids through
 * hrpi_person, and the string getters supply localized text for the callers' prompts.
 */
package kd.tdc.tdcs.bussiness.license;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * TDC领域组件
 */
public final class TDCSCertCommonHelper {

    private static final Log logger = LogFactory.getLog(TDCSCertCommonHelper.class);

    /**
     * Entity that stores one seat row per pid and group; every query, insert, update and delete
     * below goes through the helper built on it.
     */
    private static final String TDCS_CERTENTITY = "tdcs_certdetail";

    /**
     * Created once when the class loads and shared by all static methods, so every read and write
     * targets the same entity.
     */
    private static final HRBaseServiceHelper HRTI_CERTHELPER = new HRBaseServiceHelper(TDCS_CERTENTITY);

    /**
     * 校验当前范围权限足数
     * 
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @param pids 人员Pid集合
     * @return 结果集 NEXISTID:pids不存在的集合,DATA:预占信息
     */
    public static Map<String, Object> prepareVerifyCertCount(String bizAppID, String bizObjID, List<Long> pids) {

        // 定义结果集
        Map<String, Object> resultMap = new HashMap<>();

        // 校验参数
        validateParameter(bizAppID, bizObjID, pids);

        // 构造条件
        String groupId = getGroupId(bizAppID, bizObjID);

        // 查询已存在的预占明细
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);

        // 预占校验数据存在的签章数据错误的pids
        DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);

        // 正式占用不存在的预占信息
        List<Long> unCertPids = getUnCertDetailDiffPids(pids, certDetails);
        // 校验未占用人员的授权数量
        Map<String, String> preVerifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertPids.size());
        // 返回需要正式占用的pid
        resultMap.put("NEXISTID", unCertPids);
        // 返回异常的pid
        List<Long> exceptionPids = getPidByCertDetail(exceptionCertDetails);
        // Rows whose stored signature fails the recomputation are reported apart from the healthy
        // ones.
        resultMap.put("EXCEPTID", exceptionPids);
        // 返回已存在的pid
        List<Long> existCertPids = getPidByCertDetail(certDetails);
        // certDetails still holds the rows with bad signatures, so they are removed here to keep
        // EXISTID and EXCEPTID apart. With pids [1,2,3], rows for 1 and 2, and a bad signature on
        // 2, the result is NEXISTID [3], EXCEPTID [2] and EXISTID [1]. The count check above only
        // sees NEXISTID's size and does not block; callers read DATA to decide.
        existCertPids.removeAll(exceptionPids);
        resultMap.put("EXISTID", existCertPids);

        // 返回占用的相关信息，包括alert等
        resultMap.put("DATA", preVerifyCertMap);
        logger.info(
            "kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.prepareVerifyCertCount: unCertDetail={},existCertPid={},preVerifyCertMap={}",
            JSON.toJSONString(unCertPids), JSON.toJSONString(existCertPids), JSON.toJSONString(preVerifyCertMap));
        return resultMap;
    }

    /**
     * 正式占用票据<br>
     * 已存在授权明细的只更新修改时间，不存在的先进行授权占用再新增授权明细
     * 
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @param pids 正式占用pids
     * @return 正式占用结果集 STATE:TRUE、FALSE
     */
    public static Map<String, Object> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pids) {
        logger.info(
            "kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.updateUsedCertCount-1: bizAppID = {},bizObjID = {} ,pids={}",
            bizAppID, bizObjID, JSON.toJSONString(pids));
        Map<String, Object> resultMap = new HashMap<>();
        validateParameter(bizAppID, bizObjID, pids);
        // 人员pid去重
        List<Long> pidList = pids.stream().distinct().collect(Collectors.toList());
        String groupId = getGroupId(bizAppID, bizObjID);
        // 查询已存在的正式授权占用明细的pid
        DynamicObject[] certDetails = loadCertDetail(groupId, pidList);
        // 查找不存在的正式授权占用的pid进行占用
        List<Long> unCertDetails = getUnCertDetailDiffPids(pidList, certDetails);
        // 校验是否所有人员都存在正式授权占用
        if (unCertDetails.size() == 0) {
            // 所有都存在授权占用，只更新修改时间
            batchUpdateUsedCertDetails(certDetails);
            // Nothing new was reserved, so DATA is absent in this branch and only STATE is
            // returned.
            resultMap.put("STATE", "TRUE");
        } else {
            // 校验授权数量
            Map<String, String> preVerifyCertMap =
                HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID, unCertDetails.size());
            // Only a FORBIDDEN infoType stops the reservation; any other infoType from the check
            // goes on to reserve seats.
            if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(preVerifyCertMap.get("infoType"))) {
                // 超过授权占用直接返回错误信息
                resultMap.put("DATA", preVerifyCertMap);
                resultMap.put("STATE", "FALSE");
            } else {
                // Seats are requested only for pids without a row, after duplicates were removed,
                // so a repeated pid reserves one seat. The existing rows only get a new
                // modifytime; unlike the verify methods, their signatures are not checked here.
                Map<String, String> usedCertMap =
                    HRCertCommonHelper.updateUsedCertCount(bizAppID, bizObjID, unCertDetails.size());
                // 先进行授权占用，再保存占用数据
                // 更新已有的授权信息
                batchUpdateUsedCertDetails(certDetails);
                // 保存新增的授权明细
                batchInsertCertDetails(unCertDetails, groupId);

                // 返回占用的相关信息，包括alert等
                resultMap.put("DATA", usedCertMap);
                // 表示占用成功
                resultMap.put("STATE", "TRUE");
            }
        }
        logger.info("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.updateUsedCertCount-2: resultMap={}",
            JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * 批量校验票据
     *
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @return 授权校验信息
     */
    public static Map<String, Object> verifyCert(String bizAppID, String bizObjID) {

        // Raw Map so the helper's result can be returned directly as the declared Map<String,
        // Object> without copying.
        Map verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);
        logger.info(
            "kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.verifyCert: bizAppID={},bizObjID={},verifyCertMap={}",
            bizAppID, bizObjID, JSON.toJSONString(verifyCertMap));

        return verifyCertMap;
    }

    /**
     * 校验当前范围权限足数
     *
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @param pids 人员Pid集合
     * @return 结果集 STATE:NORMAL、FAIL、FORBID
     */
    public static Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pids) {
        logger.info(
            "kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.verifyCertByPid-1: bizAppID = {},bizObjID = {} ,pids={}",
            bizAppID, bizObjID, JSON.toJSONString(pids));

        // 定义结果集
        Map<String, Object> resultMap = new HashMap<>();

        // 校验参数
        validateParameter(bizAppID, bizObjID, pids);
        // 先校验租户的授权是否不足
        Map<String, String> verifyCertMap = HRCertCommonHelper.verifyCertCount(bizAppID, bizObjID);

        // Stays NORMAL only when the scope is not forbidden, every pid has a row and every row's
        // signature matches.
        String state = "NORMAL";
        String errorMessage = "";

        // 构造过滤条件
        String groupId = getGroupId(bizAppID, bizObjID);
        // 查询已存在的预占明细
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);

        // 预占校验数据存在的签章数据错误的pids
        DynamicObject[] exceptionCertDetails = batchCheckSignStr(certDetails);

        // 正式占用不存在的预占信息
        List<Long> unCertDetails = getUnCertDetailDiffPids(pids, certDetails);

        // 校验是否禁用
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType"))) {
            // Under FORBID the exception and missing pids are still reported, but the state never
            // becomes FAIL and MSG stays empty; the forbidden prompt travels inside DATA as
            // FD_HTML_MESSAGE.
            state = "FORBID";
            String htmlMessage = getForbiddenHtmlMessage();
            verifyCertMap.put("FD_HTML_MESSAGE", htmlMessage);
            // batchCheckSignStr returns null only when the row query returned null; otherwise an
            // empty array means every signature matched.
            if (exceptionCertDetails != null && exceptionCertDetails.length > 0) {
                // 返回异常的pid
                resultMap.put("EXCEPTID", getPidByCertDetail(exceptionCertDetails));
            }
            if (unCertDetails != null && unCertDetails.size() > 0) {
                // 返回需要正式占用的pid
                resultMap.put("NEXISTID", unCertDetails);
            }
        } else {
            // 没有被禁用
            if (exceptionCertDetails != null && exceptionCertDetails.length > 0) {
                state = "FAIL";
                // 返回异常的pid
                resultMap.put("EXCEPTID", getPidByCertDetail(exceptionCertDetails));
            }
            if (unCertDetails != null && unCertDetails.size() > 0) {
                // For example, pids [5,6] with a valid row for 5 only give NEXISTID [6] and state
                // FAIL; both keys may be set at once.
                state = "FAIL";
                // 返回需要正式占用的pid
                resultMap.put("NEXISTID", unCertDetails);
            }
            // The message carries the scope's group name rather than person names;
            // verifyCertByPersonId replaces MSG with a person-based one.
            if ("FAIL".equals(state)) {
                errorMessage = String.format(ResManager
                        .loadKDString("%s许可校验异常，请联系管理员。", "TDCSCertCommonHelper_1", "tdc-tdcs-business", new Object[0]),
                    HRCertCommonHelper.getGroupName(groupId));
            }
        }

        // STATE, DATA and MSG are always present; EXCEPTID and NEXISTID appear only when
        // non-empty.
        resultMap.put("STATE", state);
        // 返回占用的相关信息，包括alert等
        resultMap.put("DATA", verifyCertMap);
        resultMap.put("MSG", errorMessage);
        logger.info("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.verifyCertByPid-2: resultMap={}",
            JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * Forbidden prompt, attached to DATA by verifyCertByPid when the scope is forbidden.
     */
    public static String getForbiddenHtmlMessage() {
        return ResManager.loadKDString(
            "<p>许可占用数量<font color=\"#FB2323\"> 已超出 </font>购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。</p>",
            "TDCSCertCommonHelper_2", "tdc-tdcs-business", new Object[0]);
    }

    public static String getWarningHtmlMessage() {
        return ResManager.loadKDString(
            "<p>许可占用数量<font color=\"#FF5F1F\"> 即将达到 </font>购买数量上限，请联系系统管理员及时补充许可购买数量。</p>",
            "TDCSCertCommonHelper_5", "tdc-tdcs-business", new Object[0]);
    }

    public static String getExceedHtmlMessage() {
        return ResManager.loadKDString(
            "<p>许可占用数量<font color=\"#FF5F1F\"> 已超过 </font>购买数量上限，请联系系统管理员及时补充许可购买数量。</p>",
            "TDCSCertCommonHelper_6", "tdc-tdcs-business", new Object[0]);
    }

    /**
     * The names string is passed as the only argument and shown inside the bordered paragraph.
     */
    public static String getMulPersonErrorHtmlMessage(String names) {
        return ResManager.loadKDString(
            "<p><font color=\"#FF5F1F\">许可校验异常</font>，无法执行该操作，请联系系统管理员确认许可信息：</p><p style=\"border: 1px solid #EEEEEE; font-size: 12px; color: #666666; border-radius: 2px; padding: 5px;\">{0}</p>",
            "TDCSCertCommonHelper_7", "tdc-tdcs-business", new Object[] {names});
    }

    /**
     * 校验当前范围权限足数
     *
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @param personIds 人员id集合
     * @return 结果集 STATE:NORMAL、FAIL、FORBID
     */
    public static Map<String, Object> verifyCertByPersonId(String bizAppID, String bizObjID, List<Long> personIds) {
        logger.info(
            "kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.verifyCertByPersonId: bizAppID = {},bizObjID = {} ,personIds={}",
            bizAppID, bizObjID, JSON.toJSONString(personIds));
        // 人员id与pid的对应关系
        Map<Long, Long> personIdPidMap = convertPidByIds(personIds);
        // Inverse map used to turn reported pids back into person ids; if two person ids share a
        // pid, the later entry wins.
        Map<Long, Long> pidPersonIdMap = new HashMap<>(personIdPidMap.size());
        for (Map.Entry<Long, Long> entry : personIdPidMap.entrySet()) {
            pidPersonIdMap.put(entry.getValue(), entry.getKey());
        }
        // Person ids with no hrpi_person record drop out here; if none are found the list is empty
        // and verifyCertByPid throws KDBizException.
        List<Long> pids = personIdPidMap.values().stream().collect(Collectors.toList());
        // 直接调用by pid的方法
        Map<String, Object> result = verifyCertByPid(bizAppID, bizObjID, pids);
        List<Long> allPersonId = Lists.newArrayList();
        // The pid lists under NEXISTID and EXCEPTID are replaced in place with person-id lists, so
        // callers see only person ids.
        if (result.containsKey("NEXISTID")) {
            List<Long> notExistPids = (List<Long>)result.get("NEXISTID");
            List<Long> notExistPersonIds = convertPersonId(notExistPids, pidPersonIdMap);
            allPersonId.addAll(notExistPersonIds);
            result.put("NEXISTID", notExistPersonIds);
        }
        if (result.containsKey("EXCEPTID")) {
            List<Long> exceptionPids = (List<Long>)result.get("EXCEPTID");
            List<Long> exceptionPersonIds = convertPersonId(exceptionPids, pidPersonIdMap);
            allPersonId.addAll(exceptionPersonIds);
            result.put("EXCEPTID", exceptionPersonIds);
        }
        // Any missing or invalid seat overrides MSG from verifyCertByPid with a person-based
        // message and adds an HTML variant.
        if (allPersonId.size() > 0) {
            Map<String, String> personInfoMap = getPersonInfoMap(allPersonId);
            String personNames = personInfoMap.get("name");
            String personNumbers = personInfoMap.get("number");
            String errorMessage = ResManager.loadKDString(
                "%s许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "TDCSCertCommonHelper_0", "tdc-tdcs-business",
                new Object[] {personNames});
            String errorHtmlMessage;
            // One person shows name and number; two or more show only the names, joined by "、", in
            // the bordered block.
            if (allPersonId.size() == 1) {
                errorHtmlMessage = ResManager.loadKDString(
                    "<p>{0}（{1}）<font color=\"#FF5F1F\">许可校验异常</font>，无法执行该操作，请联系系统管理员确认许可信息。</p>",
                    "TDCSCertCommonHelper_4", "tdc-tdcs-business", new Object[] {personNames, personNumbers});
            } else {
                errorHtmlMessage = getMulPersonErrorHtmlMessage(personNames);
            }
            result.put("MSG", errorMessage);
            result.put("FAIL_HTML_MESSAGE", errorHtmlMessage);
        }

        return result;
    }

    /**
     * 释放授权
     *
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @param personIds 人员id集合
     */
    public static void releaseCertByPersonId(String bizAppID, String bizObjID, List<Long> personIds) {
        logger.info("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.releaseCertByPersonId: bizAppID={},bizObjID={},personIds={}",
            bizAppID, bizObjID, JSON.toJSONString(personIds));
        // Unknown person ids are dropped silently; if all are unknown, releaseCertByPid throws on
        // the empty pid list.
        Map<Long, Long> personIdPidMap = convertPidByIds(personIds);
        List<Long> pids = personIdPidMap.values().stream().collect(Collectors.toList());
        releaseCertByPid(bizAppID, bizObjID, pids);
    }

    /**
     * 释放授权
     *
     * @param bizAppID 业务应用id
     * @param bizObjID 业务实体id
     * @param pids 人员pid集合
     */
    public static void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pids) {
        // 校验参数
        validateParameter(bizAppID, bizObjID, pids);
        // 构造过滤条件
        String groupId = getGroupId(bizAppID, bizObjID);
        // 查询已存在的预占明细
        DynamicObject[] certDetails = loadCertDetail(groupId, pids);
        // 删除正式占用的明细数据
        releaseCertDetails(certDetails);
        // Only the detail rows are deleted, including any whose signatures no longer match; no
        // HRCertCommonHelper call is made here, and pids without a row are ignored.
        logger.info("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.releaseCertByPid: bizAppID={},bizObjID={},pids={}",
            bizAppID, bizObjID, JSON.toJSONString(pids));
    }

    /**
     * Maps each person id to its personindexid, used in this class as the pid. Null or more than
     * 100000 ids throw KDBizException before any query; ids with no record are absent from the
     * map.
     */
    public static Map<Long, Long> convertPidByIds(List<Long> personIds) {
        if (personIds == null) {
            throw new KDBizException("convertPidById parameter personId is null,please check!");
        }
        if (personIds.size() > 100000) {
            throw new KDBizException("convertPidById parameter personId size > 100000,please check!");
        }
        // 批量查询
        QFilter qFilter = new QFilter("id", "in", personIds);
        DynamicObject[] hrpiPerson =
            BusinessDataServiceHelper.load("hrpi_person", "id,personindexid", new QFilter[] {qFilter});
        Map<Long, Long> pidMap = new HashMap<>();
        // A null load result yields an empty map rather than an exception.
        if (hrpiPerson != null) {
            // 构造返回结果
            for (DynamicObject person : hrpiPerson) {
                Long id = person.getLong("id");
                Long personindexid = person.getLong("personindexid");
                pidMap.put(id, personindexid);
            }
        }
        return pidMap;
    }

    /**
     * 更新入参groupId对应的票据明细的签章数据
     *
     * @param groupId 票据范围
     */
    public static void updateCertDetailShaStr(String groupId) {
        // 先判断是否被禁用
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            // 授权被禁用
            logger.info("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.updateCertDetailShaStr is FORBIDDEN!");
            return;
        }
        // 查询groupID关联的所有票据明细
        DynamicObject[] dynamicObjects = loadCertDetail(groupId, null);
        List<DynamicObject> rows = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject detail : dynamicObjects) {
            String pidStr = detail.getString("pid");
            // 开始刷新
            String newShaStr = generateSignStr(pidStr, groupId);

            String oldShaStr = detail.getString("shastr");
            // Only rows whose signature changed are updated and get a new modifytime; an unchanged
            // group causes no write.
            if (!StringUtils.equals(newShaStr, oldShaStr)) {
                // 更新数据
                detail.set("shastr", newShaStr);
                detail.set("modifytime", new Date());

                rows.add(detail);
            }
        }
        if (!rows.isEmpty()) {
            HRTI_CERTHELPER.updateDatas(rows.toArray(new DynamicObject[rows.size()]));
        }
        logger.info("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.updateCertDetailShaStr count is {}", rows.size());
    }


    /**
     * Names and numbers are joined by "、" in the order the query returns them, so two people A and
     * B give "A、B". No match or an empty list gives two empty strings.
     */
    public static Map<String, String> getPersonInfoMap(List<Long> personIds) {
        Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
        // 拼接人员名称和人员编码
        StringBuilder names = new StringBuilder();
        StringBuilder numbers = new StringBuilder();
        QFilter qFilter = new QFilter("id", "in", personIds);
        DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "id,name,number", qFilter.toArray());
        if (personObjs != null && personObjs.length > 0) {
            for (int i = 0; i < personObjs.length; i++) {
                names.append(personObjs[i].getString("name"));
                numbers.append(personObjs[i].getString("number"));
                if (i != personObjs.length - 1) {
                    names.append("、");
                    numbers.append("、");
                }
            }
        }
        resultMap.put("name", names.toString());
        resultMap.put("number", numbers.toString());
        return resultMap;
    }

    /**
     * 查询pids对应的最新版本员工
     */
    public static Map<Long, DynamicObject> getPersonByPids(List<Long> pids) {
        // Only current-version records are loaded, keyed by personindexid; pids with no current
        // record are absent, and if several records share a key the last one loaded wins.
        Map<Long, DynamicObject> result = new HashMap<>(pids.size());
        QFilter qFilter = new QFilter("personindexid", "in", pids);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "id,personindexid,name,number",
            qFilter.toArray());
        if (personObjs != null && personObjs.length > 0) {
            for (DynamicObject dynamicObject : personObjs) {
                result.put(dynamicObject.getLong("personindexid"), dynamicObject);
            }
        }
        return result;
    }

    /**
     * 许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。
     */
    public static String getExceptionMsg(String name) {
        return ResManager.loadKDString("%s许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
            "TDCSCertCommonHelper_3", "tdc-tdcs-business", new Object[] {name});
    }

    /**
     * Only pids is checked; bizAppID and bizObjID are passed on without a check here.
     */
    private static void validateParameter(String bizAppID, String bizObjID, List<Long> pids) {
        if (pids == null || pids.size() == 0) {
            throw new KDBizException("Call parameter pids is null or empty,please check!");
        }
    }

    private static String getGroupId(final String appId, final String formId) {
        return HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
    }

    // 根据pid和groupId生成shastr的签章数据
    private static String generateSignStr(String pidStr, String groupId) {
        // Needs a RequestContext on the current thread, since the account id is part of the salt.
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        // 加盐计算签章
        String salt = MessageFormat.format("{0}-{1}", groupId, accountId);
        return HRBizCertSignHelper.getSignData(pidStr, salt);
    }

    private static DynamicObject[] batchCheckSignStr(DynamicObject[] certDetails) {
        // Null in gives null out; otherwise the result is an array, empty when all signatures
        // match.
        DynamicObject[] exceptionCertDetails = null;
        if (certDetails != null) {
            List<DynamicObject> exceptionCertList = new ArrayList<>(certDetails.length);
            for (DynamicObject certDetail : certDetails) {
                if (!checkSignStr(certDetail)) {
                    exceptionCertList.add(certDetail);
                }
            }
            exceptionCertDetails = exceptionCertList.toArray(new DynamicObject[0]);
        }
        return exceptionCertDetails;
    }

    private static boolean checkSignStr(DynamicObject certDetail) {
        // A row counts as valid only when its stored shastr equals the value recomputed from its
        // pid and group; a null stored value never equals a computed one.
        long pid = certDetail.getLong("pid");
        String pidStr = String.valueOf(pid);
        String groupId = certDetail.getString("groupid");
        String oldShaStr = certDetail.getString("shastr");
        String newShaStr = generateSignStr(pidStr, groupId);
        logger.error("kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper.checkSignStr pid={}", pid);
        if (!StringUtils.equals(newShaStr, oldShaStr)) {
            return false;
        }
        return true;
    }

    private static DynamicObject[] loadCertDetail(String groupId, List<Long> pids) {
        String selectProperties = "id,pid,groupid,shastr,holdtime,modifytime";
        // 构造groupId条件
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        // With pids the query is limited to those pids within the group; with null or empty pids
        // the whole group is loaded. Only updateCertDetailShaStr takes that path, since the other
        // callers pass through validateParameter first.
        if (pids != null && pids.size() > 0) {
            QFilter pidFilter = new QFilter("pid", "in", pids);
            // 构造过滤条件
            QFilter[] qFilters = new QFilter[2];
            qFilters[0] = pidFilter;
            qFilters[1] = groupFilter;
            return HRTI_CERTHELPER.query(selectProperties, qFilters);
        } else {
            DynamicObject[] objects = HRTI_CERTHELPER.query(selectProperties, groupFilter.toArray());
            return objects;
        }
    }

    /**
     * 保存票据明细<br>
     * 这里需要注意要保证事务的正确性
     * 
     * @param pids 保存的pids
     * @param groupId 范围id
     */
    private static void batchInsertCertDetails(List<Long> pids, String groupId) {
        if (pids != null && pids.size() > 0) {
            // 生成主键id
            long[] pkIds = IDService.get().genLongIds(pids.size());
            DynamicObject[] certDetails = new DynamicObject[pids.size()];
            for (int i = 0; i < pids.size(); i++) {
                DynamicObject certDetail = HRTI_CERTHELPER.generateEmptyDynamicObject();
                // holdtime and modifytime share one timestamp per new row, so a new row starts
                // with both equal.
                Date currentDate = new Date();
                certDetail.set("id", pkIds[i]);
                certDetail.set("pid", pids.get(i));
                // 签章数据
                certDetail.set("shastr", generateSignStr(String.valueOf(pids.get(i)), groupId));
                certDetail.set("groupid", groupId);
                certDetail.set("holdtime", currentDate);
                certDetail.set("modifytime", currentDate);

                certDetails[i] = certDetail;
            }
            // 批量保存明细数据
            HRTI_CERTHELPER.save(certDetails);
        }
    }

    private static void batchUpdateUsedCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            for (DynamicObject certDetail : certDetails) {
                // Only modifytime changes; holdtime and the stored signature are kept, so a row
                // with a bad signature keeps it.
                certDetail.set("modifytime", new Date());
            }
            HRTI_CERTHELPER.updateDatas(certDetails);
        }
    }

    /**
     * Rows are deleted by primary key, so only the rows loaded for these pids and this group are
     * removed.
     */
    private static void releaseCertDetails(DynamicObject[] certDetails) {
        if (certDetails != null && certDetails.length > 0) {
            List<Long> preDeleteDetailPks =
                Arrays.stream(certDetails).map(row -> row.getLong("id")).collect(Collectors.toList());
            HRTI_CERTHELPER.delete(preDeleteDetailPks.toArray());
        }
    }

    /**
     * 获取预占不存在正式占用的人员pid
     *
     * @param sourcePids 传入人员pid
     * @param existPids 存在正式占用的人员pid
     * @return 传入人员pid-存在正式占用的人员pid的差集
     */
    private static List<Long> getUnCertDetailDiffPids(final List<Long> sourcePids, final DynamicObject[] existPids) {
        // Works on a copy, so the caller's list is left untouched. removeAll drops every
        // occurrence, so [1,1,2] minus a row for 1 gives [2].
        List<Long> resultPidList = new ArrayList<>(sourcePids);
        resultPidList.removeAll(getPidByCertDetail(existPids));
        return resultPidList;
    }

    private static List<Long> getPidByCertDetail(DynamicObject[] certDetail) {
        if (certDetail == null) {
            // A null array gives an empty list, so callers can diff or remove without a null
            // check.
            return Collections.emptyList();
        }
        return Arrays.stream(certDetail).map(row -> row.getLong("pid")).collect(Collectors.toList());
    }

    private static List<Long> convertPersonId(List<Long> pids, Map<Long, Long> pidPersonIdMap) {
        // Empty or null input returns an immutable empty list. A pid absent from the map adds a
        // null entry, since HashMap.get returns null for a missing key.
        List<Long> list = Collections.emptyList();
        if (pids != null && pids.size() > 0) {
            list = new ArrayList<>(pids.size());
            for (Long row : pids) {
                list.add(pidPersonIdMap.get(row));
            }
        }
        return list;
    }

    public static Boolean isLicenseExpired() {
        // Returns the license service's result for the "HR_TDC" key unchanged; the two getters
        // below supply the matching prompt and title.
        return LicenseServiceHelper.isLicenseVerificationTime("HR_TDC");
    }

    public static String getLicenseExpiredHtmlMessage() {
        return ResManager.loadKDString(
            "<p>系统检测到产品正版验证<font color=\"#FF5F1F\"> 已过期 </font>，无法进行该操作。为保证本软件产品的合法使用，请您联系系统管理员下载更新许可后导入到产品端进行验证。</p>",
            "TDCSCertCommonHelper_8", "tdc-tdcs-business", new Object[0]);
    }

    public static String getLicenseExpiredTitle() {
        return ResManager.loadKDString("许可正版验证已过期", "TDCSCertCommonHelper_9", "tdc-tdcs-business",
            new Object[0]);
    }
}
