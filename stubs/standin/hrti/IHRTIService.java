/*
 * Replacement of the talent insight application's (hrti) service: the portrait form of a stored
 * hrpi_employee row.
 */
package standin.hrti;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class IHRTIService {

    public HRMServiceResult showTalentPortrait(Map<String, Object> param) {
        if (!new HRBaseServiceHelper("hrpi_employee").isExists(param.get("employee"))) {
            return new HRMServiceResult(false, "员工不存在。", null);
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrti_talentportrait");
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        fsp.setCustomParams(param);
        return new HRMServiceResult(true, null, fsp);
    }
}
