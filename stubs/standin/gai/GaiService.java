/*
 * Replacement of the AI assistant application's service ("ai"/"gai"): keeps the calls it gets.
 */
package standin.gai;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GaiService {

    /** Each call as [method, arguments...]. */
    public static final List<List<Object>> CALLS = new CopyOnWriteArrayList<>();

    public void sideBarInit(String rootPageId, String params) {
        CALLS.add(Arrays.asList("sideBarInit", rootPageId, params));
    }

    public void startProcessInSideBar(long processId, String rootPageId, Map<String, Object> params, String userInput) {
        CALLS.add(Arrays.asList("startProcessInSideBar", processId, rootPageId, params, userInput));
    }
}
