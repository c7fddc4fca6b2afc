/*
 * Manages the certificate allotment for talent files. Each run first releases certificates held by
 * people whose current talent file is disabled and who have no enabled one. It then assigns
 * certificates to people who have an enabled current file but no certificate. A comma-separated
 * "number" parameter limits assignment to those employees; otherwise all enabled files are walked
 * in id-ordered pages. Remaining capacity is read again before each assignment, so each step is
 * capped by what earlier steps left, and every certificate call passes the same fixed product code
 * and TLMG_TALENTFILE to TDCSCertCommonHelper.
 */
package kd.tdc.tdcs.bussiness.task.talentfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.TalentFileApplicationService;
import kd.tdc.tdcs.bussiness.license.TDCSCertCommonHelper;

/**
 * @title: 人才档案证书同步定时任务
 */
public class TalentFileCertSyncTask extends AbstractTask {
    private static final Log logger = LogFactory.getLog(TalentFileCertSyncTask.class);
    // 人才档案数据服务
    private static final HRBaseServiceHelper FILE_HELPER = new HRBaseServiceHelper("tdcs_talentfile");
    // 人员数据服务
    private static final HRBaseServiceHelper HRPI_PERSON_HELPER = new HRBaseServiceHelper("hrpi_person");
    // 人才证书代码
    private static final String TLMG_TALENTFILE = "tlmg_talentfile";
    // 单批次查询的最大记录数
    private static final int BATCH_MAXIMUM = 100000;
    // Q过滤条件：最新版本
    private static final QFilter IS_CURRENTVERSION_QFILTER = new QFilter("iscurrentversion", "=", "1");
    // Q过滤条件：启用状态
    private static final QFilter DATASTATUS_ENABLE_QFILTER = new QFilter("datastatus", "=", "1");
    // Q过滤条件：禁用状态
    private static final QFilter DATASTATUS_DISABLE_QFILTER = new QFilter("datastatus", "=", "2");


    /**
     * A fail response from sync is only logged; execute returns normally for it.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        TaskResultResponse<String> result = sync(map);
        logger.info(result.toString());
    }

    /**
     * 人才档案证书同步
     * 先释放禁用人才档案占用的证书（该人员仍有启用档案时不释放）；
     * 参数中有工号（number，逗号分隔）时，只为指定人员分配证书；
     * 否则为所有启用的人才档案分配证书
     * @param map
     * @return
     */
    private TaskResultResponse<String> sync(Map<String, Object> map) {
        TalentFileApplicationService TALENT_FILE = new TalentFileApplicationService();
        // 释放禁用的人才档案证书
        QFilter[] qFilters = new QFilter[]{IS_CURRENTVERSION_QFILTER, DATASTATUS_DISABLE_QFILTER};
        // The release step runs before the capacity check, so certificates freed here count toward
        // the capacity read next.
        DynamicObject[] disableTalentFileArr = TALENT_FILE.query("person", qFilters);
        if (disableTalentFileArr != null && disableTalentFileArr.length > 0) {
            dealDisableTalentFile(disableTalentFileArr);
        }
        // 获取证书数量
        int certCount = getCertCount();
        if (certCount == 0) {
            return TaskResultResponse.fail("cert count is 0");
        }
        // 处理特定人员情况
        String empNumberStr = (String) map.get("number");
        // For example "A01,A02" splits into two numbers, while a value made only of commas splits
        // to an empty array and falls through to the full scan.
        if (!HRStringUtils.isEmpty(empNumberStr) && empNumberStr.split(",").length != 0) {
            String[] empNumber = empNumberStr.split(",");
            return dealSpecificEmp(Arrays.asList(empNumber));
        }
        // 处理所有的启用的人才档案
        return dealAllEnableTalentFile();
    }

    /**
     * @see 处理禁用的人才档案
     * @param disableTalentFileArr
     */
    private void dealDisableTalentFile(DynamicObject[] disableTalentFileArr) {
        TalentFileApplicationService TALENT_FILE = new TalentFileApplicationService();
        // 禁用档案对应人员ID列表
        List<Long> personIdList = Arrays.stream(disableTalentFileArr)
                .map(talentFile -> talentFile.getLong("person.id")).collect(Collectors.toList());
        // Person ids from every disabled current file; the same person may appear more than once.
        QFilter personIdQFilter = new QFilter("person", "in", personIdList);
        // 禁用档案对应人员ID列表中包含有启用档案，移除
        QFilter[] talentFileFilters = new QFilter[]{IS_CURRENTVERSION_QFILTER, DATASTATUS_ENABLE_QFILTER, personIdQFilter};
        // Finds which of those people still have an enabled current file, since their certificate
        // is still in use.
        DynamicObject[] enableTalentFileArr = TALENT_FILE.query("person", talentFileFilters);
        List<Long> enablePersonIdList = Arrays.stream(enableTalentFileArr)
                .map(talentFile -> talentFile.getLong("person.id")).collect(Collectors.toList());
        // removeAll drops every occurrence, so a person with any enabled file keeps their
        // certificate even when several disabled files list them.
        personIdList.removeAll(enablePersonIdList);
        releaseCert(personIdList);
    }

    /**
     * @see 处理特定人员的情况
     * @param empNumber
     * @return
     */
    private TaskResultResponse<String> dealSpecificEmp(List<String> empNumber) {
        TalentFileApplicationService TALENT_FILE = new TalentFileApplicationService();
        logger.info("dealSpecificEmp empNumber:{}", empNumber);
        // 获取指定工号对应人员ID集合
        QFilter qFilter = new QFilter("number", "in", empNumber);
        // Numbers are matched only against current, enabled person records; numbers with no match
        // are dropped without a message.
        DynamicObject[] personArr = HRPI_PERSON_HELPER.query("id,personindexid",
                new QFilter[]{IS_CURRENTVERSION_QFILTER, DATASTATUS_ENABLE_QFILTER, qFilter});
        if (personArr == null || personArr.length == 0) {
            return TaskResultResponse.fail("specific emp is not exist");
        }
        List<Long> personIdList = Arrays.stream(personArr).map(person -> person.getLong("id"))
                .collect(Collectors.toList());
        QFilter personQFilter = new QFilter("person", "in", personIdList);
        // 获取指定工号对应的人才档案信息集合
        DynamicObject[] talentFileArr = TALENT_FILE.query("id,person",
                new QFilter[]{IS_CURRENTVERSION_QFILTER, DATASTATUS_ENABLE_QFILTER, personQFilter});
        // 获取已有存在人才档案的人员ID集合
        List<Long> personIdExistTalentFile = Arrays.stream(talentFileArr)
                .map(talentFile -> talentFile.getLong("person.id")).collect(Collectors.toList());
        logger.info("dealSpecificEmp personIdExistTalentFile  :{}", personIdExistTalentFile);
        // 获取尚未分配证书的人员ID集合
        Set<Long> pidSet = getNoCertPersonSet(personIdExistTalentFile);
        if (pidSet.isEmpty()) {
            return TaskResultResponse.fail("pidSet is empty");
        }
        List<Long> pidId = new ArrayList<>(pidSet);
        // Capacity is read again instead of being passed in from sync.
        int certCount = getCertCount();
        logger.info("dealSpecificEmp getNoCertPersonSet pidset :{}", pidId);
        // 证书数量不足时，只为前 certCount 个人员分配
        if (certCount == 0) {
            return TaskResultResponse.fail("cert count is 0");
        }
        // Example: with 3 certificates left and 5 people lacking one, only the first 3 in HashSet
        // iteration order are assigned, so which people get them is not fixed by this code.
        if (certCount < pidId.size()) {
            pidId = pidId.subList(0, certCount);
        }
        Map<String, Object> userCertResult = userCert(pidId);
        logger.info(userCertResult.toString());
        // Only a STATE of exactly "TRUE" counts as success.
        return "TRUE".equals(userCertResult.get("STATE")) ? TaskResultResponse.success() : TaskResultResponse.fail("specific emp user cert failed");
    }

    /**
     * @see 处理所有的启用的人才档案
     * @return
     */
    private TaskResultResponse<String> dealAllEnableTalentFile() {
        int certCount = getCertCount();
        if (certCount == 0){
            return TaskResultResponse.fail("cert count is 0");
        }
        // 启用的人才档案总数
        int allEnableTalentFileCount = FILE_HELPER.count(TLMG_TALENTFILE,
                new QFilter[]{IS_CURRENTVERSION_QFILTER, DATASTATUS_ENABLE_QFILTER});
        // Example: 250000 enabled files give 250000 / 100000 + 1 = 3 pages; the empty-page check
        // below ends the loop early once rows run out.
        int loopTimes = allEnableTalentFileCount / BATCH_MAXIMUM + 1;
        long maxTalentFileId = 0;
        for (int i = 0; i < loopTimes; i++) {
            // Keyset paging: each page starts after the highest id already seen, and together with
            // the "id asc" order this stops rows from repeating between pages.
            QFilter idQFilter = new QFilter("id", ">", maxTalentFileId);
            DynamicObject[] talentFileArr = FILE_HELPER.query("id,person",
                    new QFilter[]{IS_CURRENTVERSION_QFILTER, DATASTATUS_ENABLE_QFILTER, idQFilter}
                    , "id asc", BATCH_MAXIMUM);
            if (talentFileArr == null || talentFileArr.length == 0) {
                break;
            }
            // 本批次人才档案对应的人员ID
            List<Long> personId = Arrays.stream(talentFileArr).map(talentFile -> talentFile.getLong("person.id"))
                    .collect(Collectors.toList());
            // The last row holds the highest id because rows come back in ascending id order.
            maxTalentFileId = talentFileArr[talentFileArr.length - 1].getLong("id");
            int certCountLoop = getCertCount();
            // 获取尚未分配证书的人员ID
            Set<Long> pidSet = getNoCertPersonSet(personId);
            // The id cursor has already moved on, so skipping a page whose people all hold
            // certificates still advances the scan.
            if (pidSet.isEmpty()) {
                continue;
            }
            List<Long> pidId = new ArrayList<>(pidSet);
            logger.info("getNoCertPersonSet pidset :{}", pidId);
            // 证书数量不足时，只为前 certCountLoop 个人员分配
            if (certCountLoop == 0) {
                // Running out partway through ends the whole run as a failure, though earlier
                // pages were already assigned.
                return TaskResultResponse.fail("cert count is 0");
            }
            if (certCountLoop < pidId.size()) {
                pidId = pidId.subList(0, certCountLoop);
            }
            Map<String, Object> userCertResult = userCert(pidId);
            // The page's result is only logged, so a failed assignment does not stop the loop and
            // the run can still end in success.
            logger.info(userCertResult.toString());
        }
        return TaskResultResponse.success();
    }

    /**
     * @see 检查剩余授权数量
     *
     * @return int
     */
    public int getCertCount() {
        // Both counts arrive as strings; for example "50" and "48" give 2, and a missing or
        // non-numeric value makes parseInt throw NumberFormatException.
        Map<String, Object> verifyCert = TDCSCertCommonHelper.verifyCert("250E313JJAPH", TLMG_TALENTFILE);
        int totalCount = Integer.parseInt((String)verifyCert.get("totalCount"));
        int usedCount = Integer.parseInt((String)verifyCert.get("usedCount"));
        return totalCount - usedCount;
    }

    /**
     * 释放证书
     * @param personIdList
     */
    public void releaseCert(List<Long> personIdList) {
        // Hands every id in the list to the helper under the same product code and
        // TLMG_TALENTFILE.
        TDCSCertCommonHelper.releaseCertByPersonId("250E313JJAPH", TLMG_TALENTFILE, personIdList);
    }
    /**
     * 分配证书
     * @param pIdList
     * @return
     */
    public Map<String, Object> userCert(List<Long> pIdList) {
        // Returns the helper's result map unchanged; callers read its "STATE" entry.
        return TDCSCertCommonHelper.updateUsedCertCount("250E313JJAPH", TLMG_TALENTFILE, pIdList);
    }

    /**
     * 转换pid
     * @param personIdList
     * @return
     */
    private List<Long> getPidList(List<Long> personIdList) {
        // Only the map's values are kept, the input ids used as keys are discarded, and the order
        // follows the map's iteration.
        Map<Long, Long> map = TDCSCertCommonHelper.convertPidByIds(personIdList);
        return map.values().stream().collect(Collectors.toList());
    }

    /**
     * 返回没有人才档案证书的PID集合
     * @param personIds
     * @return
     */
    private Set<Long> getNoCertPersonSet(List<Long> personIds) {
        // Any state other than "FAIL" yields an empty set, which callers read as nobody needing a
        // certificate.
        Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCertByPersonId("250E313JJAPH", TLMG_TALENTFILE, personIds);
        String state = (String)certRstMap.get("STATE");
        Set<Long> noCertPIdSet = new HashSet<>();
        // 校验失败时，收集不存在及异常的人员ID
        if ("FAIL".equals(state)) {
            // The NEXISTID and EXCEPTID lists are merged, and the set keeps a single copy of an id
            // found in both.
            List<Long> nExistPidList = (List) certRstMap.get("NEXISTID");
            if (nExistPidList != null) {
                noCertPIdSet.addAll(nExistPidList);
            }
            List<Long> exceptIdList = (List) certRstMap.get("EXCEPTID");
            if (exceptIdList != null) {
                noCertPIdSet.addAll(exceptIdList);
            }
        }
        return noCertPIdSet;
    }
}
