/*
 * Turns an action description into a stored coordination message and starts its coordination
 * tasks. publishEvent first converts the action map with getMessage, which copies the message
 * fields and adds the cloud and app of the publisher found by msgPubNo. It then saves the message
 * and passes the saved record to createCoordinationTasks. Each call builds its own
 * CoordinationApplicationService instances, so no state is shared between calls.
 */
package kd.tdc.tdcs.bussiness.servicehelper;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.tdcs.bussiness.application.CoordinationApplicationService;

/**
 * TDC针对事件产生的ServiceHelper
 */
public class TDCProducerServiceHelper {

    public static void publishEvent(Map<String, Object> actionInfo) {
        CoordinationApplicationService coordinationApplicationService = new CoordinationApplicationService();

        //根据actionInfo转换得到message的数据，包含发布号，所属云、应用等数据
        Map<String, Object> messageInfo = getMessage(actionInfo);

        //保存messageInfo
        DynamicObject tdcBizCoordinationMsg = coordinationApplicationService.saveTDCBizCoordinationMsg(messageInfo);

        // Tasks are created from the saved record rather than from the raw map, so saving has to
        // come first.
        coordinationApplicationService.createCoordinationTasks(tdcBizCoordinationMsg);
    }

    private static Map<String, Object> getMessage(Map<String, Object> actionInfo) {
        CoordinationApplicationService coordinationApplicationService = new CoordinationApplicationService();
        // Keys missing from actionInfo are still copied with null values, so the message always
        // carries the same set of keys.
        Map<String, Object> messageMap = Maps.newHashMapWithExpectedSize(16);
        messageMap.put("msgNumber", actionInfo.get("msgNumber"));
        messageMap.put("groupNumber", actionInfo.get("groupNumber"));
        messageMap.put("groupSeq",actionInfo.get("groupSeq"));
        messageMap.put("groupCount",actionInfo.get("groupCount"));
        messageMap.put("msgTitle", actionInfo.get("msgTitle"));
        messageMap.put("msgDesc", actionInfo.get("msgDesc"));
        messageMap.put("msgstatus", actionInfo.get("msgstatus"));
        messageMap.put("msgTag", actionInfo.get("msgTag"));
        messageMap.put("senderId", actionInfo.get("senderId"));
        messageMap.put("sendTime", actionInfo.get("sendTime"));
        messageMap.put("params", actionInfo.get("params"));

        String msgPubNo = (String) actionInfo.get("msgPubNo");
        messageMap.put("msgPubNo", msgPubNo);
        // The publisher record is used without a null check, so msgPubNo must name an existing
        // publisher.
        DynamicObject coordPublisher = coordinationApplicationService.queryCoordPublisher(msgPubNo);

        // The cloud and app come from the publisher's configuration, not from actionInfo, so any
        // such values in the action map are ignored.
        String msgCloudId = coordPublisher.getString("actioncloud.id");
        String msgAppId = coordPublisher.getString("actionapp.id");
        messageMap.put("msgCloud", msgCloudId);
        messageMap.put("msgApp", msgAppId);

        return messageMap;
    }
}
