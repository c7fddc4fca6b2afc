/*
 * Static entry point that hands a coordination message and its callback result map to a newly
 * created CoordinationApplicationService, keeping no state between calls.
 */
package kd.tdc.tdcs.bussiness.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.application.CoordinationApplicationService;

/**
 * TDC针对投递事件消费的ServiceHelper
 */
public class TDCConsumerServiceHelper {

    /**
     * 协同操作结果回调
     * @param coordinationMsg 协同消息
     * @param resultMap 回调结果参数
     */
    public static void callBackResult(DynamicObject coordinationMsg,  Map<String, Object> resultMap) {
        CoordinationApplicationService coordinationApplicationService = new CoordinationApplicationService();
        coordinationApplicationService.callBackResult(coordinationMsg, resultMap);
    }
}
