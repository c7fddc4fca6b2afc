/*
 * Stand-in for the platform's licence seat helper. The licence server here always refuses: every
 * count check answers FORBIDDEN with no seat bought and none used.
 */
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public class HRCertCommonHelper {

    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        return refusal();
    }

    public static Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int count) {
        return refusal();
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        return refusal();
    }

    public static Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, int count) {
        return refusal();
    }

    public static String getGroupIdByBizObjID(String bizAppID, String bizObjID) {
        return bizAppID + "_" + bizObjID;
    }

    public static String getGroupName(String groupId) {
        return groupId;
    }

    private static Map<String, String> refusal() {
        Map<String, String> map = new HashMap<>();
        map.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        map.put("totalCount", "0");
        map.put("usedCount", "0");
        return map;
    }
}
