/*
 * Records a no-op operation log for a form view through BosLogService, sending the given
 * operation name and description texts with the given key and a null second argument.
 */
package kd.tdc.tdcs.bussiness.application;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.tdc.tdcs.bussiness.application.external.BosLogService;

public class TalentSearchLogApplicationService {

    public static void recordOpLogWithNoOp(IFormView formView, String key, MultiLangEnumBridge opNameBridge, MultiLangEnumBridge descBridge){
        BosLogService.recordLocalStringOpLogWithNoOp(formView, null, key, opNameBridge, descBridge);
    }
}
