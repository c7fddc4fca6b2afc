/*
 * Static query helpers for reserve talents, talent pools, pool groups and entry/exit pool
 * applications, each served by one shared HRBaseServiceHelper, with no other state kept between
 * calls. The remote calls into the talp service only log failures, so callers get null, 0 or
 * nothing instead of an exception. setReserveTalentF7Filter ties several members together. It
 * takes the reserve-talent data rule and rewrites it in place with replaceFilter. It turns the
 * pool-level conditions into pool ids through queryPoolByFilters and getOrgIds. It then adds the
 * rule to the selection list and the pool conditions to its tree panel.
 */
package kd.tdc.tdcs.bussiness.queryhelper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.application.PermissionApplicationService;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 后备人才池查询服务
 */
public class TalentPoolQueryHelper {

    /**
     * Shared logger; the remote-call methods write their arguments and results here, and errors
     * too, because they never rethrow.
     */
    private static final Log LOG = LogFactory.getLog(TalentPoolQueryHelper.class);

    /**
     * 后备人才
     */
    private static final HRBaseServiceHelper RESERVE_TALENT_HELPER = new HRBaseServiceHelper("tdcs_reservetalent");

    /**
     * 人才池
     */
    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tdcs_talentpool");

    /**
     * 出入池申请
     */
    private static final HRBaseServiceHelper ENTRY_EXIT_POOL_HELPER = new HRBaseServiceHelper("talp_entryexitpoolbase");

    /**
     * 人才池分组
     */
    private static final HRBaseServiceHelper POOL_TYPE_HELPER = new HRBaseServiceHelper("tdcs_talentpooltype");

    // region ReserveTalent

    /**
     * 根据ID获取后备人才
     *
     * @param selectFields    需要查询的字段集合，使用","分割
     * @param reserveTalentId 后备人才ID
     * @return DynamicObject
     */
    public static DynamicObject queryOneReserveTalentById(String selectFields, Object reserveTalentId) {
        return RESERVE_TALENT_HELPER.queryOriginalOne(selectFields, reserveTalentId);
    }

    /**
     * 根据人才池id获取后备人才
     *
     * @param selectFields 需要查询的字段集合，使用","分割
     * @param poolIds      ID
     * @return DynamicObject
     */
    public static DynamicObject[] queryReserveTalentByPoolIds(String selectFields, List<Long> poolIds, QFilter dataRuleFilter) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("talentpool", "in", poolIds), dataRuleFilter});
    }

    /**
     * 根据入池背景信息获取入池时间
     */
    public static DynamicObject queryReserveTalentByIntoBillNo(String intoBillNo) {
        return RESERVE_TALENT_HELPER.queryOriginalOne("inpooltime", new QFilter[]{new QFilter("intobillno", "=", intoBillNo)});

    }
    /**
     * 查询后备人才信息
     *
     * @param selectFields 需要查询的字段集合，使用","分割
     * @param pkValues     ID
     * @return DynamicObject
     */
    public static DynamicObject[] queryReserveTalentByPkValue(String selectFields, List<Object> pkValues) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", pkValues)});
    }

    /**
     * 查询后备人才信息
     *
     * @param selectFields 需要查询的字段集合，使用","分割
     * @param ids     ID
     * @return DynamicObject
     */
    public static DynamicObject[] queryReserveTalentByIds(String selectFields, List<Long> ids) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }
    // endregion ReserveTalent

    // region TalentPool

    /**
     * 查询人才池信息
     *
     * @param selectFields 需要查询的字段集合，使用","分割
     * @param id           ID
     * @return DynamicObject
     */
    public static DynamicObject queryTalentPoolInfoById(String selectFields, Long id) {
        return TALENT_POOL_HELPER.queryOriginalOne(selectFields, id);
    }

    public static DynamicObject[] queryTalentPoolInfoByIds(String selectFields, List<Long> ids) {
        return TALENT_POOL_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /**
     * 查询人才池信息
     *
     * @param selectFields 需要查询的字段集合，使用","分割
     * @param id           ID
     * @return DynamicObject
     */
    public static DynamicObject queryTalentPoolById(String selectFields, Long id) {
        return TALENT_POOL_HELPER.queryOne(selectFields, id);
    }

    /**
     * 查询出入池背景信息中进入审批或还未被处理的数据
     *
     * @param poolIds 人才池ID
     */
    public static Map<String, Object> countEntryExitPoolNumber(List<Long> poolIds) {
        // 接口有误时返回null
        Map<String, Object> resultMap = null;
        try {
            // The result comes back untyped and is cast unchecked; if the remote call throws, the
            // error is only logged and resultMap stays null.
            resultMap = (Map<String, Object>) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "countEntryExitPoolNumber", new Object[]{poolIds});
        } catch (Exception exception) {
            LOG.error("countEntryExitPoolNumber###exception", exception);
        }
        // Logged on both the success and the failure path, so a null resultMap in the log marks a
        // failed call.
        LOG.info("countEntryExitPoolNumber###poolIds:{},resultMap:{}", poolIds, resultMap);
        return resultMap;
    }

    /**
     * 查询未处理的推荐申请单据数
     *
     * @param poolIds 已勾选的人才池ID
     */
    public static int countPendingRecommends(List<Long> poolIds) {
        // 接口有误时返回0
        int pendingBillNumber = 0;
        // A null reply fails when the Integer is unboxed into the int, and that
        // NullPointerException is caught here as well, so the method still returns 0.
        try {
            // 待推荐候选人数
            pendingBillNumber = (Integer) HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "countPendingRecommends", new Object[]{poolIds});
        } catch (Exception exception) {
            LOG.error("countPendingRecommends###exception", exception);
        }
        LOG.info("countPendingRecommends###poolIds:{},pendingBills:{}", poolIds, pendingBillNumber);
        return pendingBillNumber;
    }

    /**
     * 通知人才池权限变更
     */
    public static void poolPermChange(List<Long> poolIds) {
        // Fire-and-forget notification: a failure is logged and the caller gets no signal of it.
        try {
            LOG.info("poolPermChange###poolIds:{},", poolIds);
            HRMServiceHelper.invokeBizService("tdc", "talp", "ITALPService", "poolPermChange", new Object[]{poolIds});
        } catch (Exception exception) {
            LOG.error("poolPermChange###exception", exception);
        }
    }
    // endregion TalentPool

    /**
     * 查询出入池背景信息
     */
    public static DynamicObject queryOriginalOneByBillNo(String selectField, String billNo) {
        return ENTRY_EXIT_POOL_HELPER.queryOriginalOne(selectField, new QFilter[]{new QFilter("billno", "=", billNo)});
    }

    /**
     * True only for a record that matches both the employee and the pool and is still in the
     * IN_POOL state; an out-of-pool record for the same pair does not count.
     */
    public static boolean isExistsInPoolReserveTalent(long talentPoolId, long employeeId) {
        return RESERVE_TALENT_HELPER
                .isExists(new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("talentpool", "=", talentPoolId), new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    /**
     * 后备人才出池状态
     *
     * @param reserveTalentId 后备人才ID
     * @return true：出池，false：在池
     */
    public static boolean reserveTalentIsOutPool(long reserveTalentId) {
        // The OUT_POOL state is the only one tested, so a missing id also returns false, which
        // reads the same as "in pool".
        return RESERVE_TALENT_HELPER
                .isExists(new QFilter[]{new QFilter("id", "=", reserveTalentId), new QFilter("inpoolstatus", "=", InPoolStatusEnum.OUT_POOL.getStatus())});
    }

    /**
     * 判断人才池是否满员
     *
     * @param talentPoolId 人才池ID
     * @return true：已满，false：未满、不限制
     */
    public static boolean poolIsFull(long talentPoolId) {
        // Loads only the three fields that the capacity check needs.
        DynamicObject dy = TALENT_POOL_HELPER.queryOriginalOne("islimitpersonnum,personnumlimit,inpoolnum", talentPoolId);
        // An unknown pool id is treated as not full rather than raising an error.
        if (Objects.isNull(dy)) {
            return false;
        }
        String isLimitPersonNum = dy.getString("islimitpersonnum");
        // The capacity is enforced only when the flag is the string "1"; any other value or null
        // means no limit.
        if (HRStringUtils.equals(isLimitPersonNum, "1")) {
            int personNumLimit = dy.getInt("personnumlimit");
            int inPoolNum = dy.getInt("inpoolnum");
            // Full once the in-pool count reaches the limit. With a limit of 10, 10 in pool gives
            // true and 9 gives false; a count above the limit also gives true.
            return personNumLimit <= inPoolNum;
        }
        return false;
    }

    /**
     * 批量查询推荐记录关联的后备人才
     *
     * @param selectFields     后备人才查询字段参数
     * @param inPoolRecommendIds 在池的候选人集合
     */
    public static DynamicObject[] queryInPoolReserveTalentByRecommendIds(String selectFields, Set<Long> inPoolRecommendIds) {
        // A talent matches if any of its entry rows carries one of the recommendation ids, and the
        // talent is still in the pool.
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{
                new QFilter("entryentity.recommendid", "in", inPoolRecommendIds),
                new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    public static List<Long> queryPoolIds(Long orgId) {
        // The base-data filter limits the pools to those this org may use; only enabled pools
        // ("1") are kept.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgId);
        DynamicObject[] poolData = TALENT_POOL_HELPER.query("id", new QFilter[]{baseDataFilter, new QFilter("enable", "=", "1")});
        if (HRArrayUtils.isEmpty(poolData)) {
            // The empty result is a new mutable list, so callers may add to it.
            return Lists.newArrayList();
        }
        return Arrays.stream(poolData).map(item -> item.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Same as queryPoolIds, but the caller's data-rule filter is also ANDed into the query.
     */
    public static List<Long> queryPoolIdsByDataRuleFilter(Long orgId, QFilter dataRuleFilter) {
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgId);
        DynamicObject[] poolData = TALENT_POOL_HELPER.query("id", new QFilter[]{baseDataFilter, dataRuleFilter, new QFilter("enable", "=", "1")});
        if (HRArrayUtils.isEmpty(poolData)) {
            return Lists.newArrayList();
        }
        return Arrays.stream(poolData).map(item -> item.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 查询人才池下所有在池的人才
     */
    public static DynamicObject[] queryInPoolReserveTalentByPoolIds(String selectFields, List<Long> poolIds) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("talentpool", "in", poolIds), new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    /**
     * Org, data rule and in-pool status always apply.
     */
    public static DynamicObject[] queryReserveTalentByDataRuleQFilter(String selectFields, long orgId, List<Long> poolIds, QFilter dataRuleFilter) {
        List<QFilter> qFilters = Lists.newArrayList();
        // With null or empty poolIds the pool condition is left out, so the query covers every
        // pool of the org instead of none.
        if (!CollectionUtils.isEmpty(poolIds)){
            qFilters.add(new QFilter("talentpool", "in", poolIds));
        }
        Collections.addAll(qFilters,new QFilter[]{new QFilter("org", "=", orgId), dataRuleFilter, new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, qFilters.toArray(new QFilter[0]));
    }

    public static DynamicObject[] queryOutPoolReserveTalentByPoolIds(String selectFields, List<Long> poolIds) {
        return RESERVE_TALENT_HELPER.queryOriginalArray(selectFields, new QFilter[]{new QFilter("talentpool", "in", poolIds), new QFilter("inpoolstatus", "=", InPoolStatusEnum.OUT_POOL.getStatus())});
    }

    public static int countInPoolTalentByPoolId(long poolId) {
        // Counts only in-pool rows; out-of-pool history for the same pool is ignored.
        return RESERVE_TALENT_HELPER.count("tdcs_reservetalent", new QFilter[]{new QFilter("talentpool", "=", poolId),new QFilter("inpoolstatus", "=", InPoolStatusEnum.IN_POOL.getStatus())});
    }

    public static DynamicObject[] queryNameByTypeAndIds(String helperFormId, Set<Long> typeIds) {
        //只对tdcs_intopooltype和tdcs_outofpooltype两个类型进行查询
        if ("tdcs_intopooltype".equals(helperFormId) || "tdcs_outofpooltype".equals(helperFormId)) {
            // A helper is built per call because the entity depends on helperFormId.
            HRBaseServiceHelper helper = new HRBaseServiceHelper(helperFormId);
            return helper.queryOriginalArray("id,name", new QFilter[]{new QFilter("id", "in", typeIds)});
        }
        // Any other form id gives an empty array without a query.
        return new DynamicObject[0];
    }

    public static DynamicObject queryPoolTypeById(String selectField, long id) {
        return POOL_TYPE_HELPER.queryOriginalOne(selectField, id);
    }

    /**
     * Selects the pools whose group is one of typeIds.
     */
    public static DynamicObject[] queryPoolByTypeIds(String selectField, List<Long> typeIds, List<Long> orgIds) {
        List<QFilter> qFilters = Lists.newArrayList(new QFilter[]{new QFilter("group", "in", typeIds)});
        // With null or empty orgIds no org restriction is added, so the pools of all orgs match.
        if (!CollectionUtils.isEmpty(orgIds)) {
            qFilters.add(BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgIds, true));
        }
        return TALENT_POOL_HELPER.queryOriginalArray(selectField, qFilters.toArray(new QFilter[0]));
    }

    /**
     * The org filter is appended to the caller's own list, so after the call qFilters also holds
     * it; setReserveTalentF7Filter relies on this list later.
     */
    public static DynamicObject[] queryPoolByFilters(String selectField, List<QFilter> qFilters, List<Long> orgIds) {
        if (!CollectionUtils.isEmpty(orgIds)) {
            qFilters.add(BaseDataServiceHelper.getBaseDataFilter("tdcs_talentpool", orgIds, true));
        }
        return TALENT_POOL_HELPER.queryOriginalArray(selectField, qFilters.toArray(new QFilter[0]));
    }

    /**
     * Runs two steps. The first query finds pools that have at least one entry row flagged
     * includelowlevel = "1".
     */
    public static DynamicObject[] includeLowLevelPools() {
        DynamicObject[] poolDys = TALENT_POOL_HELPER.query("id", new QFilter[]{new QFilter("entryentity.includelowlevel", "=", "1")});
        if (HRArrayUtils.isNotEmpty(poolDys)) {
            Set<Long> poolIds = Arrays.stream(poolDys).map(item -> item.getLong("id")).collect(Collectors.toSet());
            // The reload filters only by id, so the entry rows of those pools are not limited to
            // the flagged ones.
            return TALENT_POOL_HELPER.query("id,entryentity,entryentity.applyadminorg,entryentity.includelowlevel", new QFilter[]{new QFilter("id", "in", poolIds)});
        }
        return new DynamicObject[0];
    }

    /**
     * Builds the F7 filters for picking reserve talents from the current user's data rule; it only
     * adds to the event and returns nothing.
     */
    public static void setReserveTalentF7Filter(BeforeF7SelectEvent event) {
        List<QFilter> treeFilterList = Lists.newArrayList();
        // 解析后备人才数据权限条件
        QFilter listQFilter = PermissionApplicationService
                .getDataRule("3=0WAUGB+EOW", "tdcs_reservetalent", "47150e89000000ac");
        // Rewrites listQFilter in place and collects the pool conditions that it contains into
        // treeFilterList.
        replaceFilter(listQFilter, treeFilterList);
        if (HRCollUtil.isNotEmpty(treeFilterList)) {
            // 根据条件查询出空间
            DynamicObject[] poolDys = queryPoolByFilters("id", treeFilterList, getOrgIds());
            List<Long> poolIds =
                    Arrays.stream(poolDys).map(item -> item.getLong("id")).collect(Collectors.toList());
            // Narrows the tree to the exact pools that matched. If none matched, the "in" list is
            // empty.
            treeFilterList.add(new QFilter("id", "in", poolIds));
        }
        // The rule is added only when one exists; a null rule adds no row filter for the list.
        if (Objects.nonNull(listQFilter)) {
            event.getCustomQFilters().add(listQFilter);
        }
        if (HRCollUtil.isNotEmpty(treeFilterList)) {
            // 空间列表数据控制
            ListShowParameter lsp = (ListShowParameter)event.getFormShowParameter();
            lsp.getTreeFilterParameter().getQFilters().addAll(treeFilterList);
        }
    }

    /**
     * Walks the data-rule filter and its nested filters recursively and changes the properties in
     * place.
     */
    private static void replaceFilter(QFilter dataRuleFilter, List<QFilter> treeFilterList) {
        if (Objects.isNull(dataRuleFilter)) {
            return;
        }
        String property = dataRuleFilter.getProperty();
        // Example: "talentpool.name" adds a tree filter "name in <value>" and becomes "group.name"
        // in the rule. The tree filter always uses "in", whatever the rule's own operator was.
        if (property.startsWith("talentpool.")) {
            treeFilterList.add(new QFilter(property.replace("talentpool.", ""), "in", dataRuleFilter.getValue()));
            dataRuleFilter.setProperty(property.replace("talentpool.", "group."));
        } else if (property.startsWith("group.")) {
            dataRuleFilter.setProperty(property.replace("group.", "groupid."));
        }
        List<QFilter.QFilterNest> nests = dataRuleFilter.getNests(true);
        if (HRCollUtil.isNotEmpty(nests)) {
            for (QFilter.QFilterNest nest : nests) {
                QFilter filter = nest.getFilter();
                if (Objects.isNull(filter)) {
                    // A nested entry without a filter ends the whole walk at this level, so the
                    // later nests are left unchanged.
                    return;
                }
                replaceFilter(filter, treeFilterList);
            }
        }
    }

    /**
     * Asks which orgs the current request user may access for the reserve-talent entity under the
     * same permission item that setReserveTalentF7Filter uses for its data rule.
     */
    private static List<Long> getOrgIds() {
        long currUserId = RequestContext.get().getCurrUserId();
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper
                .getAllPermOrgs(currUserId, "34", "3=0WAUGB+EOW", "tdcs_reservetalent", "47150e89000000ac", true);
        return hasPermOrgResult.getHasPermOrgs();
    }
}
