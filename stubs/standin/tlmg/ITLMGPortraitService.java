/*
 * Replacement of the talent file application's (tlmg) portrait service: the talent file form of a
 * stored tlmg_talentfile row.
 */
package standin.tlmg;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class ITLMGPortraitService {

    public HRMServiceResult showTalentForm(Map<String, Object> param) {
        if (!new HRBaseServiceHelper("tlmg_talentfile").isExists(param.get("talentfile"))) {
            return new HRMServiceResult(false, "人才档案不存在。", null);
        }
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tlmg_talentfile");
        fsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        fsp.setCustomParams(param);
        return new HRMServiceResult(true, null, fsp);
    }
}
