/*
 * Replacement of the talent pool application's (talp) service: permissions from the stand-in's
 * grants on its bills (permission item "new"), and the bills' show parameters.
 */
package standin.talp;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ITALPService {

    public boolean hasNewEntryPoolPerm() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "talp", "talp_entrypoolbill", "new");
    }

    public boolean hasNewRecommendPerm() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "talp", "talp_talentrecommend", "new");
    }

    public BillShowParameter buildEntryExitPoolFsp(String billType) {
        BillShowParameter bsp = bill("talp_entrypoolbill");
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
