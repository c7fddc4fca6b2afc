/*
 * Keeps the stored in-pool count (inpoolnum) of tdcs_talentpool rows in step as talents join or
 * leave, and also offers plain save and query pass-throughs. The single-pool methods trust the
 * caller's current count over the stored one, then add or remove one. The batch methods load all
 * affected pools in one query, shift each count by the size of its list, and write them all back
 * in one update. Every path goes through one static HRBaseServiceHelper.
 */
package kd.tdc.tdcs.bussiness.domain.talentpool.pool;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

/**
 * 人才池DomainService
 *
 */
public class TalentPoolDomainService {

    private static final HRBaseServiceHelper POOL_HELPER = new HRBaseServiceHelper("tdcs_talentpool");

    /**
     * The stored count is only read for comparison, so the saved value is always inPoolTalentNum +
     * 1: stored 5 and passed 7 saves 8. An unknown pool id changes nothing.
     */
    public void checkAndAddInPoolNum(long poolId, int inPoolTalentNum) {
        // 入池人才数与实际入池数不一致时以实际入池数为准，再加1
        DynamicObject poolDy = POOL_HELPER.queryOne(poolId);
        if (!Objects.isNull(poolDy)) {
            int inPoolNum = poolDy.getInt("inpoolnum");
            if (inPoolNum != inPoolTalentNum) {
                inPoolNum = inPoolTalentNum;
            }
            poolDy.set("inpoolnum", inPoolNum + 1);
            POOL_HELPER.saveOne(poolDy);
        }
    }

    public void batchAddInPoolNum(Map<Long, List<DynamicObject>> poolAddNumMap) {
        Set<Long> ids = poolAddNumMap.keySet();
        // Only id and inpoolnum are loaded, and each map key must be a pool id. Keys with no
        // matching pool are skipped.
        DynamicObject[] poolDys = POOL_HELPER.query("id,inpoolnum", new QFilter[] {new QFilter("id", "in", ids)});
        if (HRArrayUtils.isNotEmpty(poolDys)) {
            Arrays.stream(poolDys).forEach(poolDy -> {
                List<DynamicObject> addList = poolAddNumMap.get(poolDy.getLong("id"));
                // Adds the list size: stored 3 with a two-item list becomes 5.
                int addNum = poolDy.getInt("inpoolnum") + addList.size();
                poolDy.set("inpoolnum", addNum);
            });
            POOL_HELPER.updateDatas(poolDys);
        }
    }

    public void checkAndSubtractInPoolNum(long poolId, int inPoolTalentNum) {
        // 入池人才数与实际入池数不一致时以实际入池数为准，再减1，最小为0
        DynamicObject poolDy = POOL_HELPER.queryOne(poolId);
        if (!Objects.isNull(poolDy)) {
            int inPoolNum = poolDy.getInt("inpoolnum");
            if (inPoolNum != inPoolTalentNum) {
                inPoolNum = inPoolTalentNum;
            }
            // Clamps at zero, so passing 0 saves 0 rather than -1.
            inPoolNum = Math.max(inPoolNum - 1, 0);
            poolDy.set("inpoolnum", inPoolNum);
            POOL_HELPER.saveOne(poolDy);
        }
    }

    public void batchSubtractInPoolNum(Map<Long, List<DynamicObject>> poolSubtractNumMap) {
        Set<Long> ids = poolSubtractNumMap.keySet();
        DynamicObject[] poolDys = POOL_HELPER.query("id,inpoolnum", new QFilter[] {new QFilter("id", "in", ids)});
        if (HRArrayUtils.isNotEmpty(poolDys)) {
            Arrays.stream(poolDys).forEach(poolDy -> {
                List<DynamicObject> subtractList = poolSubtractNumMap.get(poolDy.getLong("id"));
                // Stored 1 with a three-item list gives -2, which is saved as 0.
                int subtractNum = poolDy.getInt("inpoolnum") - subtractList.size();
                // 数量为负数时设置为0
                subtractNum = Math.max(subtractNum, 0);
                poolDy.set("inpoolnum", subtractNum);
            });
            POOL_HELPER.updateDatas(poolDys);
        }
    }

    public void save(DynamicObject poolDy) {
        POOL_HELPER.saveOne(poolDy);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return POOL_HELPER.query(selectProperties, filters);
    }

    public void save(DynamicObject[] pools) {
        POOL_HELPER.save(pools);
    }

}
