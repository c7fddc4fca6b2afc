/*
 * Writes one operation log entry for a form action that performed no data operation. The entity is
 * the given business object or, when that is null, the form id of the view. The app id is looked
 * up from that same entity, and the user and time come from the request context and the clock.
 */
package kd.tdc.tdcs.bussiness.application.external;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.tdc.tdcs.bussiness.application.BizObjApplycationService;

/**
 * 平台操作日志
 */
public class BosLogService {

    /**
     * 记录一条无实际操作的操作日志；bizObj为空时记在表单实体下，应用为实体所属应用
     */
    public static void recordLocalStringOpLogWithNoOp(IFormView view, String bizObj, String opKey,
                                                      MultiLangEnumBridge opName, MultiLangEnumBridge opDesc) {
        String entity = bizObj == null ? view.getFormShowParameter().getFormId() : bizObj;
        AppLogInfo info = new AppLogInfo();
        info.setBizObjID(entity);
        // The entity chosen above also decides the app, so a form-level entry is filed under the
        // app that the form id resolves to.
        info.setBizAppID(BizObjApplycationService.queryBizAppIdByBizObj(entity, null));
        info.setOpName(opName.loadKDString());
        // The description is the op key, a colon, a space and the localized text, e.g. op key save
        // gives "save: " followed by the loaded description.
        info.setOpDescription(opKey + ": " + opDesc.loadKDString());
        info.setUserID(RequestContext.get().getCurrUserId());
        info.setOpTime(new Date());
        LogServiceHelper.addLog(info);
    }
}
