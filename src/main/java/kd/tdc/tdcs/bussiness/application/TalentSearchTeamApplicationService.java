/*
 * Opens an employee's detail page in a new main tab, found through the employee's primary file
 * from HspmService. If no primary file exists nothing is shown; otherwise the page gets the file
 * id, a page id derived from the calling view, and a localized caption holding the person's name.
 */
package kd.tdc.tdcs.bussiness.application;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.tdcs.bussiness.application.external.HspmService;

public class TalentSearchTeamApplicationService {

    /**
     * 查看员工详情
     * @param employeeId 员工主键
     */
    public static void openTeamEmpDetail(IFormView formView, Long employeeId) {
        // 获取员工主档案
        HspmService hspmService = new HspmService();

        DynamicObject erManFileDy = hspmService.getPrimaryErmanfFileByEmployeeId(employeeId);

        if (!HRObjectUtils.isEmpty(erManFileDy)) {
            long erManFileId = erManFileDy.getLong("id");
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hrobs_teamemperdetailpage");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setCustomParam("erfileId", erManFileId);
            // Appending the file id to the calling view's page id gives one page id per employee
            // per view, e.g. view "abc" and file 123 give "abc123".
            String pageId = formView.getPageId() + erManFileId;
            formShowParameter.setPageId(pageId);

            String personName = erManFileDy.getString("person.name");
            String caption = MessageFormat.format(ResManager.loadKDString("员工详情-{0}", "TalentSearchPlugin_0", "tdc-tdcs-formplugin", new Object[0]), personName);
            formShowParameter.setCaption(caption);
            formView.showForm(formShowParameter);
        }

    }
}
