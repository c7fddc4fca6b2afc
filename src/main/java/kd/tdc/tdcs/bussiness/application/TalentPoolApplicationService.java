/*
 * Thin application layer over the talent pool and reserve talent domain services, plus builders
 * for read-only forms shown inside a container. Each instance method creates new domain service
 * objects per call, so calls share no state beyond the static logger. Pool head counts are kept in
 * step in two ways: incremental add/subtract after counting the current in-pool records, or a full
 * recount in updateInPoolNum, with runUpdateInPoolNumSchedule dispatching a scheduled task that
 * receives pool ids. leaveExitPool uses both services: exit records are saved first, then each
 * affected pool's count is reduced.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.executor.JobClient;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.tdc.tdcs.bussiness.domain.talentpool.pool.TalentPoolDomainService;
import kd.tdc.tdcs.bussiness.domain.talentpool.reservetalent.ReserveTalentDomainService;
import kd.tdc.tdcs.bussiness.queryhelper.TalentPoolQueryHelper;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

import org.apache.commons.lang3.StringUtils;

public class TalentPoolApplicationService {
    
    private static final Log LOG = LogFactory.getLog(TalentPoolApplicationService.class);
    
    public void refreshInPoolTime() {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.refreshInPoolTime();
    }
    
    public void generateReserveTalentColl(DynamicObject[] entryPoolBillColl) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.generateReserveTalentColl(entryPoolBillColl);
    }

    public void batchGenerateReserveTalentColl(DynamicObject batchBill, List<DynamicObject> entryPoolBillColl) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.batchGenerateReserveTalentColl(batchBill, entryPoolBillColl);
        
    }
    
    public void updateReserveTalentColl(DynamicObject batchBill, List<DynamicObject> exitPoolBillColl) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.updateReserveTalentColl(batchBill, exitPoolBillColl);

    }
    
    public void updateReserveTalentColl(DynamicObject[] exitPoolBillColl) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.updateReserveTalentColl(exitPoolBillColl);

    }
    
    /**
     * Opens the person info form read-only inside the container named by targetKey; the employee,
     * person and page ids reach that form only as custom parameters.
     */
    public static FormShowParameter buildPersonInfoFSP(String targetKey, long empId, long perId, String pageId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_talentpoolpersoninfo");
        fsp.setCustomParam("employee", empId);
        fsp.setCustomParam("person", perId);
        fsp.setCustomParam("pageId", pageId);
        return fsp;
    }
    
    public static FormShowParameter buildTalentPoolInfoFSP(String targetKey, Object poolId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_talentpoolbaseinfo");
        fsp.setCustomParam("talentpool", poolId);
        return fsp;
    }
    
    /**
     * Unlike the person and pool builders, the in-pool, out-pool and recommend builders take a
     * ready-made parameter map, so the caller decides which keys the target form receives.
     */
    public static FormShowParameter buildInPoolInfoFSP(String targetKey, Map<String, Object> customMap) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_inpoolinfo");
        fsp.setCustomParams(customMap);
        return fsp;
    }
    
    public static FormShowParameter buildOutPoolInfoFSP(String targetKey, Map<String, Object> customMap) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_outpoolinfo");
        fsp.setCustomParams(customMap);
        return fsp;
    }
    
    public static FormShowParameter buildRecommendInfoFSP(String targetKey, Map<String, Object> customMap) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setTargetKey(targetKey);
        fsp.getOpenStyle().setShowType(ShowType.InContainer);
        fsp.setStatus(OperationStatus.VIEW);
        fsp.setFormId("tdcs_recommendinfo");
        fsp.setCustomParams(customMap);
        return fsp;
    }
    
    /**
     * Counts the pool's in-pool talents by query first and hands that count, with the pool id, to
     * the domain check-and-add step; checkAndSubtractInPoolNum follows the same pattern.
     */
    public void checkAndAddInPoolNum(long poolId) {
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        int inPoolTalentNum = TalentPoolQueryHelper.countInPoolTalentByPoolId(poolId);
        talentPoolService.checkAndAddInPoolNum(poolId, inPoolTalentNum);
    }
    
    /**
     * Keys are talent pool ids and values the records grouped under each pool, the same shape
     * leaveExitPool builds; the map is forwarded unchanged.
     */
    public void batchAddInPoolNum(Map<Long, List<DynamicObject>> poolAddNumMap) {
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        talentPoolService.batchAddInPoolNum(poolAddNumMap);
    }
    
    public void checkAndSubtractInPoolNum(long poolId) {
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        int inPoolTalentNum = TalentPoolQueryHelper.countInPoolTalentByPoolId(poolId);
        talentPoolService.checkAndSubtractInPoolNum(poolId, inPoolTalentNum);
    }
    
    public void batchSubtractInPoolNum(Map<Long, List<DynamicObject>> poolSubtractNumMap) {
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        talentPoolService.batchSubtractInPoolNum(poolSubtractNumMap);
    }
    
    public void updateReserveTalentNameByPersonId(String name, Long personId) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.updateReserveTalentNameByPersonId(name, personId);
    }
    
    public void updateReserveTalentNumberByPersonId(String number, Long personId) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        reserveTalentService.updateReserveTalentNumberByPersonId(number, personId);
    }
    
    /**
     * Takes an employee out of every pool they are currently in, tagging the exit with billNo.
     */
    public void leaveExitPool(Long employee, String billNo) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        DynamicObject[] dys = reserveTalentService.queryInPoolTalentByEmp(employee);
        // With no in-pool records there is nothing to exit and no count to change, so the method
        // returns before any save.
        if(dys == null || dys.length < 1) {
            LOG.info("TalentPoolApplicationService.leaveExitPool execute info : dys is null");
            return;
        }
        LOG.info("TalentPoolApplicationService.leaveExitPool execute info : dys = {}", Arrays.stream(dys).map(item -> item.getLong("id")).collect(Collectors.toList()));
        // Exit information is saved before counts are reduced; if saving throws, the pool counts
        // are left untouched.
        reserveTalentService.saveExitPoolInfo(dys, billNo);
        // Groups the exited records by pool id, so records a and b in pool 10 and c in pool 20
        // give {10: [a, b], 20: [c]}.
        Map<Long, List<DynamicObject>> group = Arrays.stream(dys).collect(Collectors.groupingBy(e -> e.getLong("talentpool.id")));
        talentPoolService.batchSubtractInPoolNum(group);
    }

    /**
     * Calls ITALPService of the tdc/talp app by name and casts the untyped result; the generic
     * types are not checked at runtime, so a mismatched result only fails when its entries are
     * read.
     */
    public Map<Long, Map<String, Object>> queryRecommendInfoByIds(String selectField, List<Long> recommendIds){
        return (Map<Long, Map<String, Object>>) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "queryRecommendInfoByIds", new Object[]{selectField,recommendIds});
    }

    public void savePoolDy(DynamicObject poolDy) {
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        talentPoolService.save(poolDy);
    }

    public DynamicObject[] getReserveTalentByEmployeeId(long employeeId, String selectProperties, String orderBy, QFilter filter) {
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        return reserveTalentService.getReserveTalentByEmployeeId(employeeId, selectProperties, orderBy, filter);
    }

    /**
     * Recounts in-pool talents for each given pool from reserve talent records and overwrites the
     * stored inpoolnum, rather than adjusting it up or down.
     */
    public void updateInPoolNum(List<Long> poolIds) {
        if (poolIds == null || poolIds.isEmpty()) {
            LOG.info("TalentPoolApplicationService.updateInPoolNum : poolIds is null");
            return;
        }
        LOG.info("TalentPoolApplicationService.updateInPoolNum : poolIds = {}", poolIds);
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        // Only id and inpoolnum are loaded; input ids that match no pool are dropped here and
        // never saved.
        DynamicObject[] pools = talentPoolService.query("id,inpoolnum", new QFilter[]{
                new QFilter("id", "in", poolIds)});
        if (pools == null || pools.length < 1) {
            LOG.info("TalentPoolApplicationService.updateInPoolNum : talent pool not found");
            return;
        }
        Set<Long> queryPoolSet = Arrays.stream(pools).map(pool -> pool.getLong("id")).collect(Collectors.toSet());
        LOG.info("TalentPoolApplicationService.updateInPoolNum : queryPoolSet = {}", queryPoolSet);
        final ReserveTalentDomainService reserveTalentService = new ReserveTalentDomainService();
        QFilter inPoolFilter = new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus());
        // Filters by the ids actually found rather than the input list, so talents are counted
        // only for pools that will be saved.
        QFilter talentPoolFilter = new QFilter("talentpool", "in", queryPoolSet);
        DynamicObject[] reserveTalents = reserveTalentService.queryByFilters("id,talentpool", new QFilter[]{inPoolFilter, talentPoolFilter});
        // 按人才库统计在库人数
        Map<Long, Integer> inPoolNumMap = Arrays.stream(reserveTalents).collect(Collectors.groupingBy(e -> e.getLong("talentpool.id"), Collectors.summingInt(e -> 1)));
        // The map counts one per in-pool record, so a pool with two in-pool talents maps to 2, and
        // pools with none are absent.
        LOG.info("TalentPoolApplicationService.updateInPoolNum : inPoolNumMap = {}", inPoolNumMap);
        for (DynamicObject pool : pools) {
            // getOrDefault writes 0 for pools missing from the map: pools 1 and 2 with two in-pool
            // talents only in pool 1 end up with inpoolnum 2 and 0.
            pool.set("inpoolnum", inPoolNumMap.getOrDefault(pool.getLong("id"), 0));
        }
        // All pools are saved in one call after every count is set.
        talentPoolService.save(pools);
    }

    /**
     * The filter id > 0 matches every pool with a positive id; selectProperties chooses which
     * fields are loaded.
     */
    public DynamicObject[] queryAllPools(String selectProperties) {
        final TalentPoolDomainService talentPoolService = new TalentPoolDomainService();
        return talentPoolService.query(selectProperties, new QFilter[]{
                new QFilter("id", ">", 0L)});
    }

    /**
     * Hands the recount to the scheduler instead of running it in this thread; pool ids travel as
     * one comma-separated string, so [1, 2, 3] becomes "1,2,3".
     */
    public void runUpdateInPoolNumSchedule(List<Long> poolIds) {
        LOG.info("TalentPoolApplicationService.runUpdateInPoolNumSchedule execute info : start");
        Map<String, Object> jobParams = new HashMap<>();
        jobParams.put("poolIds", StringUtils.join(poolIds, ","));
        JobInfo jobInfo = new JobInfo();
        // These fixed values identify the scheduled job and name the talp task class that runs it.
        jobInfo.setScheduleId("5FFO/90BOU5L");
        jobInfo.setId("5FFF8N0N/DV+");
        jobInfo.setNumber("talp_updateinpoolnum_SKDJ_S");
        jobInfo.setJobType(JobType.BIZ);
        jobInfo.setParams(jobParams);
        jobInfo.setAppId("talp");
        jobInfo.setTaskClassname("kd.tdc.talp.formplugin.task.TalentPoolHeadCountUpdateTask");
        // Concurrent runs are allowed, so two dispatches for overlapping pools may recount at the
        // same time.
        jobInfo.setRunConcurrently(true);
        JobClient.dispatch(jobInfo);
    }
}
