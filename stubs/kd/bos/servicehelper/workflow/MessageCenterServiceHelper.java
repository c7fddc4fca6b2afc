/*
 * Stand-in for the platform's message centre: keeps the messages sent (by id) and the ids retracted;
 * delete removes messages.
 */
package kd.bos.servicehelper.workflow;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Store;

public class MessageCenterServiceHelper {

    public static final Map<Long, MessageInfo> MESSAGES = new ConcurrentHashMap<>();

    public static final Set<Long> RETRACTED = ConcurrentHashMap.newKeySet();

    public static Long sendMessage(MessageInfo messageInfo) {
        if (messageInfo.getUserIds() == null || messageInfo.getUserIds().isEmpty()) {
            throw new KDException("message has no receiver");
        }
        long id = Store.newId();
        MESSAGES.put(id, messageInfo);
        return id;
    }

    public static boolean retractMessage(Long messageId) {
        return MESSAGES.containsKey(messageId) && RETRACTED.add(messageId);
    }

    public static boolean deleteMessage(List<Object> msgIds) {
        boolean deleted = false;
        for (Object id : msgIds) {
            deleted |= MESSAGES.remove(Long.valueOf(String.valueOf(id))) != null;
        }
        return deleted;
    }
}
