/*
 * Creates, updates and queries reserve-talent records (tdcs_reservetalent) through one static
 * HRBaseServiceHelper. Entry-pool bills become new in-pool records through buildReserveTalentDy,
 * which copies person, post and pool data and computes the first in-pool duration. Exit bills are
 * matched to records by their reservetalent_id; they stamp exit type, date, reason and bill
 * number, recompute the duration up to the exit date and mark the record out of pool.
 * refreshInPoolTime recomputes the duration of every in-pool record against now, and
 * saveExitPoolInfo forces records out of pool from a quit application. Creator and modifier always
 * come from the current request user.
 */
package kd.tdc.tdcs.bussiness.domain.talentpool.reservetalent;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.common.constants.talentpool.reservetalent.ReserveTalentConstant;
import kd.tdc.tdcs.common.util.CommonUtils;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * <p>储备人才领域服务类
 *
 */
public class ReserveTalentDomainService implements ReserveTalentConstant {

    private static final Log LOG = LogFactory.getLog(ReserveTalentDomainService.class);

    /**
     * Shared by every method; all reads and writes of reserve-talent rows go through it.
     */
    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER =
        new HRBaseServiceHelper("tdcs_reservetalent");

    /**
     * 生成储备人才空单据
     * 
     * @return 储备人才空单据
     */
    public DynamicObject generateEmptyDynamicObject() {
        // Returns an unsaved record; the generate methods fill it and persist all such records in
        // a single save.
        return RESERVE_TALENT_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 查询在池储备人才
     * 
     * @return 在池储备人才
     */
    public DynamicObject[] queryInPoolReserveTalent() {
        // Selects just the fields that refreshInPoolTime reads or rewrites.
        return RESERVE_TALENT_HELPER.query(
            "id,inpooltime,modifier,modifytime,intopooldate",
            new QFilter[] {new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    /**
     * 根据员工id查询其在池储备人才
     *
     * @param employee 员工id
     * @return 在池储备人才
     */
    public DynamicObject[] queryInPoolTalentByEmp(Long employee){
        // 人员
        QFilter qFilter = new QFilter("employee", "=", employee);
        // 在池状态
        QFilter inPoolStatusQFilter = new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus());
        // The result can hold several rows for one employee, since only employee and in-pool
        // status are filtered.
        return RESERVE_TALENT_HELPER.query("id,group,talentpool,outofpooltype,outofpooldate,outofpoolreason,inpoolstatus",
                new QFilter[] {qFilter,inPoolStatusQFilter});
    }

    /**
     * New records go through save, while the refresh and exit paths write back their partially
     * loaded rows through updateReserveTalent.
     */
    public void saveReserveTalent(DynamicObject[] reserveTalent) {
        RESERVE_TALENT_HELPER.save(reserveTalent);
    }

    public void updateReserveTalent(DynamicObject[] reserveTalent) {
        RESERVE_TALENT_HELPER.updateDatas(reserveTalent);
    }

    public DynamicObject[] queryReserveTalentByIds(String selectFields, Collection<Long> reserveTalentIds) {
        // The caller picks the fields; ids that match no record simply produce no row.
        return RESERVE_TALENT_HELPER.query(selectFields, new QFilter[] {new QFilter("id", "in", reserveTalentIds)});
    }

    /**
     * 更新在池时长
     */
    public void refreshInPoolTime() {
        DynamicObject[] inPoolReserveTalent = queryInPoolReserveTalent();
        // The current time is not truncated here, unlike in the bill-based methods, so modifytime
        // keeps the time of day.
        Date currDate = new Date();
        long currUserId = RequestContext.get().getCurrUserId();
        Arrays.stream(inPoolReserveTalent).forEach(reserveTalent -> {
            // 处理在池时间
            Date intoPoolDate = reserveTalent.getDate("intopooldate");
            // 例1：当前日期为1月5日，进池日期为1月5日，则在池时长=(1月5日-1月5日)+1=1天
            long inPoolTime = CommonUtils.dayDiff(intoPoolDate, currDate) + 1;
            // Converts the long day count to int through its string form. A count outside int
            // range would throw NumberFormatException and abort the whole refresh before anything
            // is updated.
            reserveTalent.set("inpooltime", Integer.parseInt(String.valueOf(inPoolTime)));
            reserveTalent.set("modifier", currUserId);
            reserveTalent.set("modifytime", currDate);
        });
        // All rows are written in one call after every duration is set; with no in-pool rows the
        // array is empty.
        updateReserveTalent(inPoolReserveTalent);
    }

    public void generateReserveTalentColl(DynamicObject[] entryPoolBillColl) {
        // Today truncated to the date serves as createtime, modifytime and the end of the first
        // duration, so records created on the same day share one timestamp.
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Arrays.stream(entryPoolBillColl).forEach(entryExitPoolBill -> {
            // 1.构造实体；2.生成储备人才
            DynamicObject reserveTalent = generateEmptyDynamicObject();
            buildReserveTalentDy(currDate, currUserId, entryExitPoolBill, reserveTalent);
            // Each record takes the bill number of its own entry bill, unlike
            // batchGenerateReserveTalentColl, which uses the batch bill's number.
            reserveTalent.set("intobillno", entryExitPoolBill.get("billno"));
            // 复制进池单据的推荐信息到储备人才
            DynamicObjectCollection recommendInfoEntity = entryExitPoolBill.getDynamicObjectCollection("entryentity");
            if (!CollectionUtils.isEmpty(recommendInfoEntity)) {
                DynamicObjectCollection entryEntity = reserveTalent.getDynamicObjectCollection("entryentity");
                recommendInfoEntity.forEach(item -> {
                    // Each recommendation row becomes a new entry row on the record, with six
                    // fields copied one by one. An empty or missing entry collection leaves the
                    // record's entry table untouched.
                    DynamicObject dynamicObject = entryEntity.addNew();
                    dynamicObject.set("recommendid", item.get("recommendid"));
                    dynamicObject.set("recommendsource", item.get("recommendsource"));
                    dynamicObject.set("recommendintopool", item.get("recommendintopool"));
                    dynamicObject.set("recommendemp", item.get("recommendemp"));
                    dynamicObject.set("recommenddate", item.get("recommenddate"));
                    dynamicObject.set("recommendreason", item.get("recommendreason"));
                });
            }
            collection.add(reserveTalent);
        });
        // One save covers all records built from the input; an empty input saves an empty array.
        saveReserveTalent(collection.toArray(new DynamicObject[0]));
    }

    /**
     * Works like generateReserveTalentColl, except that every record gets batchBill's billno as
     * intobillno and no recommendation entries are copied.
     */
    public void batchGenerateReserveTalentColl(DynamicObject batchBill, List<DynamicObject> entryPoolBillColl) {
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObjectCollection collection = new DynamicObjectCollection();
        entryPoolBillColl.forEach(entryExitPoolBill -> {
            // 1.构造实体；2.生成储备人才
            DynamicObject reserveTalent = generateEmptyDynamicObject();
            buildReserveTalentDy(currDate, currUserId, entryExitPoolBill, reserveTalent);
            reserveTalent.set("intobillno", batchBill.get("billno"));
            collection.add(reserveTalent);
        });
        saveReserveTalent(collection.toArray(new DynamicObject[0]));
    }

    public void updateReserveTalentColl(DynamicObject batchBill, List<DynamicObject> exitPoolBillColl) {
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        long currUserId = RequestContext.get().getCurrUserId();
        // 1.批量更新
        Map<Long, DynamicObject> entryExitPoolBillMapping = exitPoolBillColl.stream()
            .collect(Collectors.toMap(
                item -> item.getLong("reservetalent_id"),
                item -> item,
                (v1, v2) -> v2));
        // The map above keeps the last bill when two bills name the same reserve talent, so each
        // record is updated once.
        Set<Long> reserveTalentIds = entryExitPoolBillMapping.keySet();
        // 2.更新需要出池
        DynamicObject[] reserveTalentInfo = queryReserveTalentByIds("id,modifier,modifytime,outofpooltype,outofpooldate,"
            + "outofbillno,outofpoolreason,inpooltime,inpoolstatus,intopooldate", reserveTalentIds);
        Arrays.stream(reserveTalentInfo).forEach(reserveTalent -> {
            // 获得该出池信息
            DynamicObject entryExitPoolBill = entryExitPoolBillMapping.get(reserveTalent.getLong("id"));
            reserveTalent.set("modifier", currUserId);
            reserveTalent.set("modifytime", currDate);
            // Here outofbillno comes from the batch bill, while the array overload takes each exit
            // bill's own billno.
            reserveTalent.set("outofbillno", batchBill.get("billno"));
            reserveTalent.set("outofpooltype", entryExitPoolBill.get("outofpooltype"));
            reserveTalent.set("outofpooldate", entryExitPoolBill.get("outofpooldate"));
            reserveTalent.set("outofpoolreason", entryExitPoolBill.get("outofpoolreason"));
            // 处理在池时间,例1：出池日期为1月5日，进池日期为1月5日，则在池时长=(1月5日-1月5日)+1=1天
            Date outOfPoolDate = entryExitPoolBill.getDate("outofpooldate");
            Date intoPoolDate = reserveTalent.getDate("intopooldate");
            // The duration ends at the bill's exit date, not today. Because the +1 counts both end
            // days, entry on 1 March and exit on 3 March gives 3.
            long inPoolTime = CommonUtils.dayDiff(intoPoolDate, outOfPoolDate) + 1;
            reserveTalent.set("inpooltime", Integer.parseInt(String.valueOf(inPoolTime)));
            // Marking a record out of pool removes it from the results of queryInPoolReserveTalent
            // and queryInPoolTalentByEmp.
            reserveTalent.set("inpoolstatus", InPoolStatusEnum.OUT_POOL.getStatus());
        });
        updateReserveTalent(reserveTalentInfo);
    }

    /**
     * Fills a fresh record from one entry bill. The bill must carry a loaded person so the
     * person.name and person.number paths resolve, and enable and status are set to fixed codes.
     */
    private void buildReserveTalentDy(Date currDate, long currUserId, DynamicObject entryExitPoolBill,
        DynamicObject reserveTalent) {
        // 2.1字段赋值
        reserveTalent.set("name", entryExitPoolBill.getString("person.name"));
        reserveTalent.set("number", entryExitPoolBill.getString("person.number"));
        reserveTalent.set("creator", currUserId);
        reserveTalent.set("createtime", currDate);
        reserveTalent.set("modifier", currUserId);
        reserveTalent.set("modifytime", currDate);
        reserveTalent.set("talentfile", entryExitPoolBill.get("talentfile"));
        reserveTalent.set("person", entryExitPoolBill.get("person"));
        reserveTalent.set("employee", entryExitPoolBill.get("employee"));
        reserveTalent.set("adminorg", entryExitPoolBill.get("adminorg"));
        reserveTalent.set("position", entryExitPoolBill.get("position"));
        reserveTalent.set("stdposition", entryExitPoolBill.get("stdposition"));
        reserveTalent.set("job", entryExitPoolBill.get("job"));
        reserveTalent.set("enable", "1");
        reserveTalent.set("status", "C");
        // 储备人才.人才池取自进池单据的人才池
        Object talentPool = entryExitPoolBill.get("talentpool");
        reserveTalent.set("talentpool", talentPool);
        // org and group come from the pool only when talentpool is a loaded DynamicObject; an id
        // or null leaves both unset.
        if (talentPool instanceof DynamicObject) {
            // 储备人才.所在组织、储备人才.所在团队，来源于所在人才池的创建组织、所在团队
            reserveTalent.set("org", ((DynamicObject)talentPool).get("createorg"));
            reserveTalent.set("group", ((DynamicObject)talentPool).get("group"));
        }
        reserveTalent.set("currmatchdegree", entryExitPoolBill.get("currmatchdegree"));
        reserveTalent.set("targetcompetency", entryExitPoolBill.get("targetcompetency"));
        reserveTalent.set("supervisor", entryExitPoolBill.get("supervisor"));
        reserveTalent.set("intopooltype", entryExitPoolBill.get("intopooltype"));
        reserveTalent.set("intopoolreason", entryExitPoolBill.get("intopoolreason"));
        // 2.2处理入池信息
        Date intoPoolDate = entryExitPoolBill.getDate("intopooldate");
        reserveTalent.set("intopooldate", intoPoolDate);
        // 例1：当前日期为1月5日，进池日期为1月5日，则在池时长=(1月5日-1月5日)+1=1天
        long inPoolTime = CommonUtils.dayDiff(intoPoolDate, currDate) + 1;
        // Here the duration is stored as the long itself, rather than through the int conversion
        // used on the update paths.
        reserveTalent.set("inpooltime", inPoolTime);
        // New records always start in pool; in this class only the exit paths change this status.
        reserveTalent.set("inpoolstatus", InPoolStatusEnum.IN_POOL.getStatus());
    }

    /**
     * 根据出池单据更新储备人才的出池信息，并按出池日期计算在池时长
     * @param exitPoolBillColl 出池单据
     */
    public void updateReserveTalentColl(DynamicObject[] exitPoolBillColl) {
        // Follows the same flow as the batch overload, except that outofbillno comes from each
        // exit bill's own billno. currDate is the truncated date, so modifytime loses its time of
        // day.
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        long currUserId = RequestContext.get().getCurrUserId();
        // 1.批量更新
        Map<Long, DynamicObject> entryExitPoolBillMapping = Arrays.stream(exitPoolBillColl)
            .collect(Collectors.toMap(
                item -> item.getLong("reservetalent_id"),
                item -> item,
                (v1, v2) -> v2));
        Set<Long> reserveTalentIds = entryExitPoolBillMapping.keySet();
        // 2.更新需要出池
        DynamicObject[] reserveTalentInfo = queryReserveTalentByIds("id,modifier,modifytime,outofpooltype,outofpooldate,"
            + "outofbillno,outofpoolreason,inpooltime,inpoolstatus,intopooldate", reserveTalentIds);
        Arrays.stream(reserveTalentInfo).forEach(reserveTalent -> {
            // 获得该出池信息
            DynamicObject entryExitPoolBill = entryExitPoolBillMapping.get(reserveTalent.getLong("id"));
            reserveTalent.set("modifier", currUserId);
            reserveTalent.set("modifytime", currDate);
            // Each record takes the number of the bill that named it.
            reserveTalent.set("outofbillno", entryExitPoolBill.get("billno"));
            reserveTalent.set("outofpooltype", entryExitPoolBill.get("outofpooltype"));
            reserveTalent.set("outofpooldate", entryExitPoolBill.get("outofpooldate"));
            reserveTalent.set("outofpoolreason", entryExitPoolBill.get("outofpoolreason"));
            // 处理在池时间,例1：出池日期为1月5日，进池日期为1月5日，则在池时长=(1月5日-1月5日)+1=1天
            Date outOfPoolDate = entryExitPoolBill.getDate("outofpooldate");
            Date intoPoolDate = reserveTalent.getDate("intopooldate");
            long inPoolTime = CommonUtils.dayDiff(intoPoolDate, outOfPoolDate) + 1;
            reserveTalent.set("inpooltime", Integer.parseInt(String.valueOf(inPoolTime)));
            reserveTalent.set("inpoolstatus", InPoolStatusEnum.OUT_POOL.getStatus());
        });
        // Only rows found by id are written; bills whose reservetalent_id matches no record are
        // dropped silently.
        updateReserveTalent(reserveTalentInfo);
    }

    /**
     * Loads only this person's records whose name differs, so rows that are already correct are
     * neither loaded nor saved. When none are found, nothing is written.
     */
    public void updateReserveTalentNameByPersonId(String name, Long personId) {
        QFilter idQFilter = new QFilter("person.id", "=", personId);
        QFilter diffNameQFilter = new QFilter("name", "!=", name);
        DynamicObject[] result = RESERVE_TALENT_HELPER.query("id,person.id,name", new QFilter[] {idQFilter, diffNameQFilter});
        if (result.length > 0) {
            Arrays.stream(result).forEach(p -> {
                p.set("name", name);
            });
            RESERVE_TALENT_HELPER.save(result);
        }
    }

    /**
     * Follows the same pattern as the name update, applied to number.
     */
    public void updateReserveTalentNumberByPersonId(String number, Long personId) {
        QFilter idQFilter = new QFilter("person.id", "=", personId);
        QFilter diffNumberQFilter = new QFilter("number", "!=", number);
        DynamicObject[] result = RESERVE_TALENT_HELPER.query("id,person.id,number", new QFilter[] {idQFilter, diffNumberQFilter});
        if (result.length > 0) {
            Arrays.stream(result).forEach(p -> {
                p.set("number", number);
            });
            RESERVE_TALENT_HELPER.save(result);
        }
    }

    /**
     * 保存在职人才的出池信息
     *
     * @param reserveTalents 在职人才
     * @param billNo 离职申请单编号
     */
    public void saveExitPoolInfo(DynamicObject[] reserveTalents, String billNo) {
        // 校验单据信息
        // 离职时间取自离职申请单
        if (HRStringUtils.isEmpty(billNo)) {
            // An empty billNo is logged, and the method returns without touching the records.
            LOG.error("ReserveTalentDomainService.saveExitPoolInfo execute error : billNo is null");
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("htm_quitapplybasebill");
        QFilter qFilter = new QFilter("billno", "=", billNo);
        // Only contractenddate is read, and that date becomes every record's exit date.
        DynamicObject leaveDy = serviceHelper.queryOriginalOne("contractenddate", qFilter.toArray());
        if (leaveDy == null) {
            // 离职申请单不存在。
            throw new KDBizException(ResManager.loadKDString("离职申请单不存在。", "ReserveTalentDomainService_1",
                "tdc-tdcs-business", new Object[0]));
        }
        Date contractenddate = leaveDy.getDate("contractenddate");
        for (DynamicObject reserveTalent : reserveTalents) {
            // Writes a fixed out-of-pool type id. Unlike the bill-driven exits, this path leaves
            // outofbillno and inpooltime as they were.
            reserveTalent.set("outofpooltype", 1758889381785133056L);
            reserveTalent.set("outofpooldate", contractenddate);
            // 员工离职，自动出池。
            reserveTalent.set("outofpoolreason",
                ResManager.loadKDString("员工离职，自动出池。", "ReserveTalentDomainService_0", "tdc-tdcs-business", new Object[0]));
            // Setting out-of-pool status removes these records from the in-pool queries and from
            // refreshInPoolTime.
            reserveTalent.set("inpoolstatus", InPoolStatusEnum.OUT_POOL.getStatus());
        }
        LOG.info("ReserveTalentDomainService.saveExitPoolInfo execute info : dysIds = {}",
            Arrays.stream(reserveTalents).map(item -> item.getLong("id")).collect(Collectors.toList()));
        RESERVE_TALENT_HELPER.save(reserveTalents);
    }

    /**
     * 根据员工ID获取储备人才
     *
     * @param employeeId 员工ID
     * @return 储备人才
     */
    public DynamicObject[] getReserveTalentByEmployeeId(long employeeId, String selectProperties, String orderBy, QFilter filter) {
        // The optional filter is combined with the employee condition using and; with null, only
        // the employee filter applies.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        if (null != filter) {
            employeeFilter.and(filter);
        }
        return RESERVE_TALENT_HELPER.query(selectProperties, employeeFilter.toArray(), orderBy);
    }

    /**
     * Plain pass-through with no ordering.
     */
    public DynamicObject[] queryByFilters(String selectProperties, QFilter[] qFilters) {
        return RESERVE_TALENT_HELPER.query(selectProperties, qFilters);
    }

}
