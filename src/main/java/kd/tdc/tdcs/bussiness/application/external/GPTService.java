/*
 * Opens the AI assistant side bar and starts a process in it by dispatching to the "ai"/"gai"
 * GaiService business service. Both methods send "start" as the user input and return nothing, so
 * the remote result is discarded.
 */
package kd.tdc.tdcs.bussiness.application.external;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * ai服务-调接口
 */
public class GPTService
{

    /**
     * Collects the side-bar options into one map and sends it as a JSON string with Fastjson, with
     * rootPageId first in the argument array.
     */
    public void openAssistantStartProcess(String rootPageId, long processId, Map<String, Object> startParams) {
        Map<String, Object> map = new HashMap<>(16);
        map.put("switchSide", true);
        map.put("lockSide", true);
        map.put("startProcessId", processId);
        map.put("startParams", startParams);
        map.put("userInput", "start");
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "sideBarInit", new Object[]{rootPageId, JSON.toJSONString(map)});
    }

    /**
     * Unlike openAssistantStartProcess, passes params as a map rather than JSON, and puts
     * processId before rootPageId.
     */
    public void startProcess(String rootPageId, long processId, Map<String, Object> params) {
        String defaultInput = "start";
        DispatchServiceHelper.invokeBizService("ai", "gai", "GaiService", "startProcessInSideBar", new Object[]{processId, rootPageId, params, defaultInput});
    }
}
