/*
 * Replacement of the talent-pool application's (talp) service, answering from the store's talp
 * rows: entry/exit bills talp_entryexitpoolbase {billno, talentpool, billtype, billstatus} and
 * recommendations talp_talentrecommend {talentpool, billstatus, ...}; a bill is pending until its
 * billstatus is "C" (audited). Pool permission changes are kept in POOL_PERM_CHANGES. Adding a
 * pool entry or a recommendation needs a grant (permission item "new") on its bill; the bills'
 * show parameters open them in add-new status.
 */
package standin.talp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ITALPService {

    public static final List<List<Long>> POOL_PERM_CHANGES = new ArrayList<>();

    private static QFilter[] pending(List<Long> poolIds) {
        return new QFilter[]{new QFilter("talentpool", "in", poolIds), new QFilter("billstatus", "!=", "C")};
    }

    /** Pending entry/exit bills of the pools, counted per bill type. */
    public Map<String, Object> countEntryExitPoolNumber(List<Long> poolIds) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject bill : new HRBaseServiceHelper("talp_entryexitpoolbase").queryOriginalArray("billtype", pending(poolIds))) {
            result.merge(bill.getString("billtype"), 1, (a, b) -> (Integer) a + 1);
        }
        return result;
    }

    public Integer countPendingRecommends(List<Long> poolIds) {
        return new HRBaseServiceHelper("talp_talentrecommend").count(pending(poolIds));
    }

    public Map<Long, Map<String, Object>> queryRecommendInfoByIds(String selectField, List<Long> recommendIds) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("talp_talentrecommend").queryOriginalArray("id," + selectField,
            new QFilter[]{new QFilter("id", "in", recommendIds)})) {
            result.put(row.getLong("id"), new HashMap<>(row.toMap()));
        }
        return result;
    }

    public void poolPermChange(List<Long> poolIds) {
        POOL_PERM_CHANGES.add(poolIds);
    }

    public boolean hasNewEntryPoolPerm() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "talp", "talp_entryexitpoolbase", "new");
    }

    public boolean hasNewRecommendPerm() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "talp", "talp_talentrecommend", "new");
    }

    public BillShowParameter buildEntryExitPoolFsp(String billType) {
        BillShowParameter bsp = bill("talp_entryexitpoolbase");
        bsp.setCustomParam("billtype", billType);
        return bsp;
    }

    public BillShowParameter getTalentRecommendForm(Map<String, Object> param) {
        BillShowParameter bsp = bill("talp_talentrecommend");
        bsp.setCustomParams(param);
        return bsp;
    }

    private static BillShowParameter bill(String formId) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(formId);
        bsp.setBillStatus(BillOperationStatus.ADDNEW);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return bsp;
    }
}
